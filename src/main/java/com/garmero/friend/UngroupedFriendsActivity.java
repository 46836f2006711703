package com.garmero.friend;

import com.garmero.contacts.ContactAdapter;

/**
 * The friends screen for friends in no group.
 */
public class UngroupedFriendsActivity extends ViewFriendsActivity {

	@Override
	protected ContactAdapter createAdapter() {
		return new ContactAdapter(this, true, true, false);
	}
}
