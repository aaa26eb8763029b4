/*
 * Turns App Inventor arrangements into swipeable pages of a support-library ViewPager and draws a
 * sliding tab indicator above or below them. TabsGroup drives setup: RegisViewPager builds the
 * pager once inside the host arrangement, then RegisHVArrangement detaches each listed arrangement
 * into mLayouts and wraps it in a matching VerticalArrangement in mTemplate, which
 * CustomPagerAdapter serves by index. Pager callbacks run through the Page* methods, which track
 * drag state and direction, move the indicator and raise block events with 1-based page numbers.
 * The colour properties are read when TabsGroup builds the line, so they must be set before it;
 * the transformer may be set at any time.
 */
package co.com.ixdetro.ViewPagerArrangement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.VerticalArrangement;
import com.google.appinventor.components.runtime.util.YailList;
import com.ToxicBakery.viewpager.transforms.*;

import java.util.ArrayList;
import java.util.List;

@DesignerComponent(version = 1,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://cdn.example/viewpager-icon.png")
@SimpleObject(external = true)
@UsesLibraries(libraries = "android-support-v4.jar")

public class Viewpager extends AndroidNonvisibleComponent implements Component {
    public static final int VERSION = 3;
    private static final String LOG_TAG = "ViewPager";
    /**
     * Created by TabsGroup; its width is one tab and its x offset follows the pager scroll.
     */
    private LinearLayout indicatorLine;
    private boolean isRepl = false;
    private CustomPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Views of the registered arrangements, in registration order; index i pairs with mTemplate
     * index i.
     */
    private List<ViewGroup> mLayouts = new ArrayList();
    /**
     * One VerticalArrangement wrapper per page; these, not the arrangements themselves, are the
     * pager's children and set its item count.
     */
    private List<ViewGroup> mTemplate = new ArrayList();
    /**
     * Registered components, kept only so the same arrangement is not added twice.
     */
    private List<HVArrangement> mHVArrangement = new ArrayList();
    private HVArrangement mIndiArr;
    private String mTrans = "Default";
    /**
     * Last scroll direction seen during the current drag; reset to "unknown" when the drag
     * settles.
     */
    private String mArah="unknown";
    /**
     * True from SCROLL_STATE_DRAGGING until SCROLL_STATE_SETTLING.
     */
    private boolean mDown = false;
    public ViewGroup mCollection;
    public int mBackColor = 0;
    public int mIsize = 8;
    public int mUsetabBackcolor = 0;
    public int mUsetabUnselect = 0;
    public int mUsetabFcolor = 0;
    public int mUsetabFsize = 14;
    public int mAlign = RelativeLayout.ALIGN_PARENT_BOTTOM;
    public ComponentContainer container;
    public Context context;
    private int mIwidth = -1;
    public int mImargin = 5;
    private int colorline = Color.WHITE;
    private int backgroundline = Color.BLUE;
    /**
     * Tab count; divides both the screen width for the tab size and the pager scroll for the
     * indicator offset.
     */
    private int nPages = 1;



    private Activity Acty;

    public Viewpager(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        context = container.$context();
        if (this.$form() instanceof ReplForm) {
            isRepl = true;
        }
        // The context is cast to Activity because TabsGroup needs its WindowManager to read the
        // screen size.
        Acty = (Activity) context;
    }

    /**
     * With false, gives every layout that has no wrapper yet a fresh VerticalArrangement, detached
     * from where its constructor placed it, appends it to mTemplate and moves the layout into it,
     * so both lists end up the same length. With true and a non-empty mLayouts, it drops the last
     * and then the first layout.
     */
    private void konsol(boolean hapus) {
        if (hapus == false) {
            for (int i = mTemplate.size(); i < mLayouts.size(); i++) {
                VerticalArrangement va = new VerticalArrangement(container);
                Hapus(va.getView());
                mTemplate.add((ViewGroup) va.getView());
                addTo(i);
            }
        } else if (mLayouts.size() > 0) {
            if (hapus == true) {
                mLayouts.remove(mLayouts.size() - 1);
                mLayouts.remove(0);
            } else {
                ViewGroup vg = mLayouts.get(mLayouts.size() - 1); //ambil posisi terakhir di layouts
                mLayouts.add(mLayouts.get(0));//pindahkan posisi 1 ke index terakhir
                mLayouts.add(0, vg);// pindahkan posisi terakhir ke index ke 0

                for (int i = mTemplate.size(); i < mLayouts.size(); i++) {
                    VerticalArrangement va = new VerticalArrangement(container);
                    Hapus(va.getView());
                    mTemplate.add((ViewGroup) va.getView());
                }
            }
        }
    }

    /**
     * Detaches a view from its parent so it can be added elsewhere, since an Android view may have
     * only one parent. A null view is ignored, and any failure, such as a view with no parent, is
     * swallowed.
     */
    public void Hapus(View view) {
        if (view == null) ;
        else {
            try {
                ViewGroup viewgrup = (ViewGroup) view.getParent();
                viewgrup.removeView(view);
            } catch (Exception e) {

            }
        }
    }
    @SimpleFunction(description = "")
    public void TabsGroup(HorizontalArrangement topline, HVArrangement scrollInput, YailList listArrangement){
        // Tab width comes from the full display width in pixels: a 1080-pixel screen with three
        // arrangements gives tabs 360 wide.
        Display display = Acty.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // The pager is created first so that RegisHVArrangement finds it and installs a fresh
        // adapter.
        RegisViewPager(scrollInput);
        RegisHVArrangement(listArrangement);
        // Counts every arrangement in the list, including any already registered by an earlier
        // call.
        nPages = listArrangement.size();
        int numero = width/nPages;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(numero, LinearLayout.LayoutParams.MATCH_PARENT);
        indicatorLine = new LinearLayout(context);
        indicatorLine.setBackgroundColor(colorline);

        indicatorLine.setLayoutParams(params);

        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            indicatorLine.setElevation(10);
        }


        LinearLayout.LayoutParams tpr = new LinearLayout.LayoutParams(numero, LinearLayout.LayoutParams.MATCH_PARENT);

        ViewGroup horizontalarra = (ViewGroup) topline.getView();
        // topline is emptied and becomes the track, coloured backgroundline, that the indicator
        // slides along.
        horizontalarra.removeAllViews();
        horizontalarra.setBackgroundColor(backgroundline);

        // The indicator is added with tpr, which replaces the params set on it earlier; both give
        // it the one-tab width.
        horizontalarra.addView(indicatorLine,tpr);
    }

    /**
     * Each new arrangement is taken out of its place on screen, stretched to fill its page and
     * made visible, then konsol(false) wraps the new ones; arrangements already in mHVArrangement
     * are skipped, so repeated calls only append.
     */
    public void RegisHVArrangement(YailList listsOfHVArrangement) {
        for (int i = 0; i < listsOfHVArrangement.size(); i++) {
            HVArrangement hva = (HVArrangement) listsOfHVArrangement.getObject(i);
            int index = mHVArrangement.indexOf(hva);
            if (index == -1) {
                mHVArrangement.add(hva);
                Hapus(hva.getView());
                hva.getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mLayouts.add((ViewGroup) hva.getView());
                Visible(hva, true);
            }
        }
        konsol(false);
        // A new adapter is set so the pager re-reads getCount after pages are added; before the
        // pager exists this step is skipped.
        if(mViewPager!=null){
            mAdapter = new CustomPagerAdapter();
            mViewPager.setAdapter(mAdapter);
        }
    }

    /**
     * Only the first call has any effect; later calls return without touching the given
     * arrangement.
     */
    public void RegisViewPager(HVArrangement hva){
        if(mViewPager==null) {

            // Creating the VerticalArrangement with hva as container places its view inside hva,
            // which gives the pager its spot on screen.
            VerticalArrangement va = new VerticalArrangement(hva);
            mViewPager = new ViewPager(context,null);
            relative = new RelativeLayout(context);
            relative.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ViewGroup vg = (ViewGroup) va.getView().getParent();
            // The RelativeLayout takes the wrapper's child index, then the wrapper moves inside
            // it, so the order of hva's children is kept.
            vg.addView(relative, vg.indexOfChild(va.getView()));
            vg.removeView(va.getView());
            relative.addView(va.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) va.getView()).addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            VerticalArrangement indi = new VerticalArrangement(hva);
            Hapus(indi.getView());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(mAlign);

            mIndiArr = indi;
            setListener();
            // Applies whatever transformer name was stored before the pager existed.
            PageTransformer(mTrans);
        }
    }

    @SimpleProperty()
    public void CurrentPage(int val){
        // Takes a 1-based page: 2 selects item 1 with a smooth scroll; values outside 1 to the
        // number of layouts, or a call before the pager exists, are ignored.
        if(mViewPager!=null && val >= 1 && val <= mLayouts.size())
            mViewPager.setCurrentItem(val-1, true);
    }

    @SimpleProperty()
    public int Page(){
        // Returns 0 before the pager exists, otherwise the 1-based current page.
        return this.mViewPager == null?0:mViewPager.getCurrentItem()+1;
    }

    @SimpleProperty public String PageTransformer(){
        return mTrans;
    }

    @SimpleEvent
    public void PageSelected(int numPage){
        // ViewPager reports 0-based indices; the block event gets numPage + 1.
        EventDispatcher.dispatchEvent(this, "PageSelected", numPage+1);

    }

    @SimpleEvent
    public void PageScrolled(int numPage, float positionOffset, int positionOffsetPixels, String direction, int scrollX){
        boolean ganti = true;
        String direk;
        // ViewPager reports the left page of the visible pair, so when it equals the current item
        // the user is moving toward the next page, labelled "right", and otherwise toward the
        // previous one.
        if (numPage == mViewPager.getCurrentItem()){
            direk = "right";
        } else {
            direk = "left";
        }
        // ganti stays true only when the direction differs from the last one seen in this drag, so
        // the step below runs once per direction change.
        if (direk==mArah){
            ganti = false;
        } else {
            mArah = direk;
        }
        // While dragging with at most four layouts, re-inserts the layout of the page being
        // revealed into its wrapper: numPage when moving left, numPage + 1 when moving right.
        if(mDown == true && mLayouts.size() <=4 && ganti == true){
            int id = numPage;
            if(direk=="right"){id = numPage+1;}
            addTo(id);
        }
        int scrollX2 = mViewPager.getScrollX();

        // Maps pager scroll to tab offset: with three pages and a scroll of 1080 pixels the line
        // moves to x 360, one tab over when pager and screen are both 1080 wide.
        indicatorLine.setX(scrollX2/nPages);

        // The event reports the computed direction and the pager's own scroll, not the direction
        // and scrollX arguments.
        EventDispatcher.dispatchEvent(this, "PageScrolled", numPage+1, positionOffset, positionOffsetPixels, direk,scrollX2);

    }
    /**
     * numPage here is a ViewPager scroll state, not a page: idle (0) raises PageChanged, dragging
     * marks the touch as down, settling is treated as the finger lifting, and the raw state is
     * then dispatched.
     */
    @SimpleEvent
    public void PageBehavior(int numPage){
        if(numPage<1){
            PageChanged(mViewPager.getCurrentItem() + 1);
        }

        if(numPage == ViewPager.SCROLL_STATE_DRAGGING){
            PageTouchDownMove();
        }
        if(numPage == ViewPager.SCROLL_STATE_SETTLING){
            PageTouchUp();
        }
        EventDispatcher.dispatchEvent(this, "PageBehavior", numPage);
    }

    @SimpleEvent
    public void PageTouchDownMove(){
        mDown = true;
        EventDispatcher.dispatchEvent(this, "PageTouchDownMove");
    }

    @SimpleEvent
    public void PageTouchUp(){
        mArah="unknown";
        mDown =false;
        EventDispatcher.dispatchEvent(this, "PageTouchUp");
    }

    @SimpleEvent
    public void PageChanged(int numPage){
        // Ignores numPage and reports the pager's current item, 1-based.
        EventDispatcher.dispatchEvent(this, "PageChanged", mViewPager.getCurrentItem()+1);
    }

    /**
     * Hiding uses GONE so the view takes no space; a null component is ignored.
     */
    public void Visible(AndroidViewComponent view, boolean visibility){
        if(view==null);
        else {
            if(visibility)view.getView().setVisibility(View.VISIBLE);
            else view.getView().setVisibility(View.GONE);
        }
    }

    /**
     * If adding fails, the view is removed from the pager and added again.
     */
    private void addTo(View view){
        try {
            mViewPager.addView(view);
        }
        catch (Exception e){
            mViewPager.removeView(view);
            mViewPager.addView(view);
        }
    }

    /**
     * Empties wrapper i, detaches layout i from its current parent and puts it into the wrapper;
     * an index with no wrapper or layout, or any other failure, is ignored.
     */
    private void addTo(int i){
        try {

            ViewGroup layout = mLayouts.get(i);
            mTemplate.get(i).removeAllViews();
            Hapus(layout);
            mTemplate.get(i).addView(layout);
        } catch ( Exception e) {
        }
    }
    private RelativeLayout relative;
    /**
     * setOnPageChangeListener replaces any listener set before, so the pager reports only to this
     * one.
     */
    private void setListener() {
        //when the page changed
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // PageScrolled computes its own direction and scroll offset, so the empty string
                // and 0 passed here are not read.
                PageScrolled(position, positionOffset, positionOffsetPixels, "", 0);
            }

            @Override
            public void onPageSelected(int i) {
                PageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                PageBehavior(i);
            }


        });

    }
    /**
     * The name is stored even before the pager exists, so RegisViewPager can apply it later. Names
     * must match a case exactly; "Default" and any unknown value get DefaultTransformer. The first
     * argument true asks ViewPager to draw pages from last to first.
     */
    @DesignerProperty(defaultValue = "Default", editorType = "string")
    @SimpleProperty
    public void PageTransformer(String val){
        mTrans = val;
        if(mViewPager!=null){
            switch (mTrans){
                case "AccordionTransformer" : mViewPager.setPageTransformer(true, new AccordionTransformer());break;
                case "BackgroundToForegroundTransformer" : mViewPager.setPageTransformer(true, new BackgroundToForegroundTransformer());break;
                case "CubeInTransformer" : mViewPager.setPageTransformer(true, new CubeInTransformer());break;
                case "CubeOutTransformer" : mViewPager.setPageTransformer(true, new CubeOutTransformer());break;
                case "DepthPageTransformer" : mViewPager.setPageTransformer(true, new DepthPageTransformer());break;
                case "DrawFromBackTransformer" : mViewPager.setPageTransformer(true, new DrawFromBackTransformer());break;
                case "FlipHorizontalTransformer" : mViewPager.setPageTransformer(true, new FlipHorizontalTransformer());break;
                case "FlipVerticalTransformer" : mViewPager.setPageTransformer(true, new FlipVerticalTransformer());break;
                case "ForegroundToBackgroundTransformer" : mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());break;
                case "RotateDownTransformer" : mViewPager.setPageTransformer(true, new RotateDownTransformer());break;
                case "RotateUpTransformer" : mViewPager.setPageTransformer(true, new RotateUpTransformer());break;
                case "StackTransformer" : mViewPager.setPageTransformer(true, new StackTransformer());break;
                case "TabletTransformer" : mViewPager.setPageTransformer(true, new TabletTransformer());break;
                case "ZoomInTransformer" : mViewPager.setPageTransformer(true, new ZoomInTransformer());break;
                case "ZoomOutSlideTransformer" : mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());break;
                case "ZoomOutTranformer" : mViewPager.setPageTransformer(true, new ZoomOutTranformer());break;
                default : mViewPager.setPageTransformer(true, new DefaultTransformer());break;
            }
        }

    }
    /**
     * Only stored; TabsGroup reads it when building the line, so changing it afterwards does not
     * recolour an existing line.
     */
    @DesignerProperty(defaultValue = "&H00000000", editorType = "color")
    @SimpleProperty(description = "")
    public void ColorLine(int colorline) {
        this.colorline = colorline;
    }

    @DesignerProperty(defaultValue = "&H00000000", editorType = "color")
    @SimpleProperty(description = "")
    public void BackgroundLine(int backgroundline) {
        this.backgroundline = backgroundline;
    }

    /**
     * Converts density-independent units to pixels: 8 at density 2.0 gives 16; any fraction is
     * truncated.
     */
    public int getPixel(int valX){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (valX * metrics.density);
    }

    /**
     * Serves the mTemplate wrappers as pages, using each wrapper view as its own item object.
     */
    public class CustomPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            int index = collection.indexOfChild(mTemplate.get(position));
            ViewGroup layout = mTemplate.get(position);
            // If the wrapper is already a child it is removed first, since adding a view that
            // already has a parent throws.
            if (index == -1) ;
            else mViewPager.removeView(layout);
            collection.addView(layout);
            // mCollection keeps the last container the pager passed in.
            mCollection = collection;
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
            mCollection = collection;
        }

        @Override
        public int getCount() {
            return mTemplate.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 0-based: the first page is "Page 0".
            return "Page " + position;
        }
    }
}
