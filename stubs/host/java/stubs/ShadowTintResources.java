// Host part, for Robolectric: AppCompat 23.2.1 wraps each activity's Resources in TintResources,
// whose constructor leaves the Resources' class loader at the JVM's system class loader. On a
// device that loader holds the framework; under Robolectric it holds the plain android-all jar,
// so a framework drawable inflated by class name (a ProgressBar's spinner) fails with "Class is
// not a Drawable". This shadow gives TintResources the class loader of the Resources it wraps.
// robolectric.properties registers it.
package stubs;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {

	@RealObject
	private Resources tintResources;

	@Implementation
	protected void __constructor__(Context context, Resources resources) {
		Shadow.invokeConstructor((Class<Resources>) tintResources.getClass(), tintResources,
				ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, resources));
		ReflectionHelpers.setField(Resources.class, tintResources, "mClassLoader", resources.getClassLoader());
	}
}
