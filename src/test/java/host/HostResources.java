package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's resource-name parser skips a leading '@' ("@name" finds "name"); Robolectric's does
 * not, so the host strips it before the lookup.
 */
@Implements(Resources.class)
public class HostResources extends ShadowResources {
	@RealObject private Resources resources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		if (name.startsWith("@")) {
			name = name.substring(1);
		}
		return reflector(ResourcesDirect.class, resources).getIdentifier(name, defType, defPackage);
	}

	@ForType(Resources.class)
	interface ResourcesDirect {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
