/*
 * Keeps a bottom sheet's settings in fields filled by chained setters and hands them to
 * BaseBottomDialog through its abstract getters and bindView, which the base calls while inflating
 * the view and starting the window. The fragment manager given to create is used only by show(). A
 * dialog rebuilt by the system through the no-argument constructor gets none.
 */
package studio.evrovik.mp3musicdownload.bottomdialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Builds and shows a bottom sheet: BottomDialog.create(fm), then the view listener, layout, dim
 * amount and tag, then show(). The layout, dim amount and tag survive the dialog being
 * recreated; the listener does not, so a recreated sheet shows its layout without bindings.
 */
public class BottomDialog extends BaseBottomDialog {
    /**
     * Bundle keys under which onSaveInstanceState stores the settings and onCreate reads them
     * back.
     */
    private static final String KEY_LAYOUT_RES = "bottom_layout_res";
    private static final String KEY_DIM = "bottom_dim";
    private static final String KEY_TAG = "bottom_tag";

    private FragmentManager mFragmentManager;
    private ViewListener mViewListener;
    @LayoutRes
    private int mLayoutRes;
    private float mDimAmount;
    private String mTag;

    public interface ViewListener {
        void bindView(View v);
    }

    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.mFragmentManager = manager;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated dialog has saved state. On first creation the values the setters put in
        // the fields stand.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            mTag = savedInstanceState.getString(KEY_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putFloat(KEY_DIM, mDimAmount);
        outState.putString(KEY_TAG, mTag);
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    @Override
    public void bindView(View v) {
        // No listener leaves the inflated view as it is.
        if (mViewListener != null) {
            mViewListener.bindView(v);
        }
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(@LayoutRes int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public BottomDialog setDimAmount(float dim) {
        mDimAmount = dim;
        return this;
    }

    public BottomDialog setTag(String tag) {
        mTag = tag;
        return this;
    }

    public BaseBottomDialog show() {
        // Uses the manager from create and the tag from setTag, which may still be null, so create
        // must have made this dialog.
        show(mFragmentManager, mTag);
        return this;
    }
}
