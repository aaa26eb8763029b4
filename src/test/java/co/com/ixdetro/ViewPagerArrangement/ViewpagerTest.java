/*
 * Tests Viewpager by turning Screen1's arrangements into a paged view: TabsGroup hosts a ViewPager
 * in PagerHolder, shows the three page arrangements as its pages, and puts a moving indicator in
 * TabLine. Each test opens a fresh screen and gives every page a TextView, so no page is empty.
 * The component's private mViewPager and ViewPager's private mPageTransformer are read by
 * reflection. Events come from Screen1.events. Drags are faked on the pager, and the settle
 * animation is stepped by hand.
 */
package co.com.ixdetro.ViewPagerArrangement;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.extensions.Screen1;
import com.google.appinventor.components.runtime.VerticalArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewpagerTest {
    /**
     * Each name is checked against the simple class name of the transformer it installs, so every
     * entry must be spelled exactly as its class.
     */
    private static final String[] TRANSFORMERS = {"AccordionTransformer",
            "BackgroundToForegroundTransformer", "CubeInTransformer", "CubeOutTransformer",
            "DepthPageTransformer", "DrawFromBackTransformer", "FlipHorizontalTransformer",
            "FlipVerticalTransformer", "ForegroundToBackgroundTransformer", "RotateDownTransformer",
            "RotateUpTransformer", "StackTransformer", "TabletTransformer", "ZoomInTransformer",
            "ZoomOutSlideTransformer", "ZoomOutTranformer", "DefaultTransformer"};
    private Screen1 screen;
    private Viewpager viewpager;

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(Screen1.class).setup().get();
        viewpager = screen.Viewpager1;
        for (VerticalArrangement page : new VerticalArrangement[] {screen.Page1, screen.Page2, screen.Page3}) {
            TextView text = new TextView(screen);
            text.setText("content");
            ((ViewGroup) page.getView()).addView(text);
        }
    }

    private void tabsGroup() {
        viewpager.TabsGroup(screen.TabLine, screen.PagerHolder,
                new YailList(screen.Page1, screen.Page2, screen.Page3));
        // idle(0) runs the work TabsGroup posted without moving the clock.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private ViewPager pager() throws Exception {
        // The field name must match Viewpager's field; renaming it breaks these tests.
        return (ViewPager) field(viewpager, Viewpager.class, "mViewPager");
    }

    private String lastEvent() {
        return screen.events.get(screen.events.size() - 1);
    }

    @Test
    public void tabsGroupMakesTheArrangementsPages() throws Exception {
        viewpager.ColorLine(0xFFFF0000);
        viewpager.BackgroundLine(0xFF00FF00);
        tabsGroup();
        ViewPager pager = pager();
        View holder = pager;
        // Walks up the parents until it reaches PagerHolder's view or runs out of View parents.
        // The pager only has to sit somewhere inside PagerHolder, not as its direct child.
        while (holder.getParent() instanceof View && holder != screen.PagerHolder.getView()) {
            holder = (View) holder.getParent();
        }
        assertSame(screen.PagerHolder.getView(), holder);
        // A width above 0 shows the pager was laid out.
        assertTrue(pager.getWidth() > 0);

        PagerAdapter adapter = pager.getAdapter();
        assertEquals(3, adapter.getCount());
        View[] pages = {screen.Page1.getView(), screen.Page2.getView(), screen.Page3.getView()};
        for (int i = 0; i < 3; i++) {
            // instantiateItem returns a container whose first child is the arrangement's own view,
            // so the adapter shows the same view objects, not copies.
            assertSame(pages[i], ((ViewGroup) adapter.instantiateItem(pager, i)).getChildAt(0));
        }

        ViewGroup tabLine = (ViewGroup) screen.TabLine.getView();
        // TabLine holds only the indicator.
        assertEquals(1, tabLine.getChildCount());
        View indicator = tabLine.getChildAt(0);
        Point display = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(display);
        // The indicator is a third of the display width, by integer division; a 1080-px display
        // gives 360 with three pages.
        assertEquals(display.x / 3, indicator.getWidth());
        // ColorLine colors the indicator, and BackgroundLine colors the whole line behind it.
        assertEquals(0xFFFF0000, ((ColorDrawable) indicator.getBackground()).getColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) tabLine.getBackground()).getColor());
    }

    @Test
    public void currentPageIsOneBasedAndIgnoresOutOfRange() {
        // Page is 0 before TabsGroup, then 1 for the first page, because pages are counted from 1.
        assertEquals(0, viewpager.Page());
        tabsGroup();
        assertEquals(1, viewpager.Page());
        viewpager.CurrentPage(2);
        assertEquals(2, viewpager.Page());
        assertTrue(screen.events.contains("PageSelected[2]"));
        viewpager.CurrentPage(0);
        // With three pages, 0 and 4 are out of range and must leave the page at 2.
        viewpager.CurrentPage(4);
        assertEquals(2, viewpager.Page());
    }

    @Test
    public void tabsGroupAgainKeepsEveryPage() throws Exception {
        // A second TabsGroup over the same arrangements must still show every page, in order, and
        // reach the third page.
        tabsGroup();
        tabsGroup();
        PagerAdapter adapter = pager().getAdapter();
        View[] pages = {screen.Page1.getView(), screen.Page2.getView(), screen.Page3.getView()};
        for (int i = 0; i < 3; i++) {
            assertSame(pages[i], ((ViewGroup) adapter.instantiateItem(pager(), i)).getChildAt(0));
        }
        viewpager.CurrentPage(3);
        assertEquals(3, viewpager.Page());
    }

    @Test
    public void pageTransformerNamesTheirTransformers() throws Exception {
        // A transformer chosen before TabsGroup is applied when the pager is built; later calls
        // replace the transformer on the existing pager at once.
        viewpager.PageTransformer("CubeInTransformer");
        tabsGroup();
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertEquals("CubeInTransformer", transformer.get(pager()).getClass().getSimpleName());
        for (String name : TRANSFORMERS) {
            viewpager.PageTransformer(name);
            assertEquals(name, viewpager.PageTransformer());
            assertEquals(name, transformer.get(pager()).getClass().getSimpleName());
        }
        viewpager.PageTransformer("DrawFromBackTransformer");
        assertSame(DrawFromBackTransformer.class, transformer.get(pager()).getClass());
        viewpager.PageTransformer("Unknown");
        // An unknown name falls back to DefaultTransformer.
        assertEquals("DefaultTransformer", transformer.get(pager()).getClass().getSimpleName());
    }

    @Test
    public void drawFromBackFadesTheLeavingPageAndGrowsTheEnteringOne() {
        View page = new View(screen);
        // Laid out 200 px wide, so shifts can be given in pixels.
        page.layout(0, 0, 200, 100);
        DrawFromBackTransformer transformer = new DrawFromBackTransformer();
        // The transform is pinned at sample positions on a 200-px page. At -0.5 the page is half
        // faded, shifted 100 px and scaled to 0.875. At 0.1 it is opaque, shifted 20 px and scaled
        // to 0.95. At 0.4 it is scaled to 0.75, and at 0.7 it is fully faded and shifted -140 px.
        transformer.transformPage(page, -0.5f);
        assertEquals(0.5f, page.getAlpha(), 1e-6);
        assertEquals(100f, page.getTranslationX(), 1e-4);
        assertEquals(0.875f, page.getScaleX(), 1e-6);
        transformer.transformPage(page, 0.1f);
        assertEquals(1f, page.getAlpha(), 1e-6);
        assertEquals(20f, page.getTranslationX(), 1e-4);
        assertEquals(0.95f, page.getScaleY(), 1e-6);
        transformer.transformPage(page, 0.4f);
        assertEquals(0.75f, page.getScaleX(), 1e-6);
        transformer.transformPage(page, 0.7f);
        assertEquals(0f, page.getAlpha(), 1e-6);
        assertEquals(-140f, page.getTranslationX(), 1e-4);
        // Alpha is reset to 1 first, so a 0 at -1.5 proves the transformer set it, not that the 0
        // from 0.7 stayed.
        page.setAlpha(1);
        transformer.transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 1e-6);
    }

    @Test
    public void dragRaisesTouchScrollAndChangeEvents() throws Exception {
        tabsGroup();
        ViewPager pager = pager();
        View indicator = ((ViewGroup) screen.TabLine.getView()).getChildAt(0);
        pager.beginFakeDrag();
        // A 90-px drag toward the next page must raise the touch event and a PageScrolled for page
        // 1.
        pager.fakeDragBy(-90);
        assertTrue(screen.events.contains("PageTouchDownMove[]"));
        assertTrue(lastEvent().startsWith("PageScrolled[1, "));
        // The indicator is a third of the width, so it moves by a third of the pager's scroll.
        assertEquals(pager.getScrollX() / 3, (int) indicator.getX());
        assertTrue(indicator.getX() > 0);
        // A further half-width drag and release carries the pager past the middle, so it settles
        // on page 2.
        pager.fakeDragBy(-pager.getWidth() / 2);
        pager.endFakeDrag();
        assertTrue(screen.events.contains("PageTouchUp[]"));
        // Robolectric draws no frames: each frame of the settle animation is run by hand.
        for (int frame = 0; frame < 100 && !lastEvent().equals("PageBehavior[0]"); frame++) {
            idle(16);
            pager.computeScroll();
        }
        // Landing on page 2 must raise both PageSelected and PageChanged, and the idle state must
        // come last.
        assertTrue(screen.events.contains("PageSelected[2]"));
        assertTrue(screen.events.contains("PageChanged[2]"));
        assertEquals("PageBehavior[0]", lastEvent());
    }

    @Test
    public void getPixelUsesTheDensity() {
        float density = screen.getResources().getDisplayMetrics().density;
        // getPixel truncates dp times density; at density 2.625, 8 gives 21.
        assertEquals((int) (8 * density), viewpager.getPixel(8));
    }
}
