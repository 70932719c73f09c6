/*
 * Checks that a container's hit test also covers a child that sticks out past the container's own
 * bounds when the container is not at the origin.
 */
package androidx.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerTest {
	@Test
	public void containsFindsAChildReachingOutsideAContainerThatIsNotAtTheOrigin() {
		Container<Container.UI> box = new Container<>();
		box.setBounds(100, 100, 50, 50);
		box.add(Caller.button(new Caller.Label(Color.RED), 20, 20)).setLocation(60, 0);
		// The container spans 100 to 150 on screen, and the child placed 60 to its right is
		// expected to catch the point at 170,110 outside those bounds.
		assertTrue(box.contains(170, 110));
		assertFalse(box.contains(-35, -95));
	}
}
