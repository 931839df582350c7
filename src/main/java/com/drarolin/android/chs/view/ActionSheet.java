/*
 * Shows a bottom sheet from a fragment that has no view of its own. Builder collects the titles,
 * the outside-tap flag and a listener, packs the first three into arguments and adds the fragment
 * by tag. When the fragment creates its view, it builds the overlay in code, attaches it to the
 * activity's content frame and returns null. Every way out goes through dismiss, which runs once,
 * removes the overlay and the fragment and tells the listener whether it was cancelled; a tap on
 * an other button first reports its index.
 */
package com.drarolin.android.chs.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style bottom sheet: a dimmed overlay on the activity's content with one button per other
 * title and a cancel button below them. Colours come from the activity theme.
 * Other buttons are tagged with their Integer index, the cancel button with "cancel".
 */
public class ActionSheet extends Fragment {

    /**
     * Tag under which the sheet is added, so findFragmentByTag can find a sheet that is showing.
     */
    private static final String TAG = "actionSheet";
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

    /**
     * Set by Builder.show or, when still null, by onAttach from an activity that implements the
     * listener.
     */
    private ActionSheetListener mListener;
    private View mView;
    /**
     * Set by the first dismiss; later calls return at once, so onDismiss fires only once per
     * sheet.
     */
    private boolean mDismissed;

    /**
     * Only the fragment manager is kept; the context argument is not stored.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public void onAttach(Context context) {
        // A listener given to the Builder takes priority, because the activity is used only when
        // none is set.
        super.onAttach(context);
        // A sheet recreated after a configuration change reports to the new activity.
        if (mListener == null && context instanceof ActionSheetListener) {
            mListener = (ActionSheetListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The overlay goes into the activity's content frame, or into the decor view if there is
        // no such frame, and covers the activity's own views.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        mView = createView(activity);
        parent.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Focus lets the root's key listener receive the Back key.
        mView.requestFocus();
        // Returning null keeps the fragment headless; the overlay lives in the activity's
        // hierarchy, not in a fragment container.
        return null;
    }

    @Override
    public void onDestroyView() {
        // The overlay is not a fragment-managed view, so it has to be removed here or it would
        // stay in the activity after the fragment's view is destroyed.
        removeSheetView();
        super.onDestroyView();
    }

    private View createView(Context context) {
        // Without arguments, the sheet has no other buttons, a cancel button with null text, and
        // it closes on an outside tap.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final boolean cancelableOutside = args.getBoolean(ARG_CANCELABLE_OUTSIDE, true);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        // Text uses the theme's accent colour and the buttons its background colour; the fallbacks
        // apply when the theme lacks them.
        int textColor = themeColor(context, android.R.attr.colorAccent, 0xFF007AFF);
        int buttonColor = themeColor(context, android.R.attr.colorBackground, Color.WHITE);
        int gap = dp(context, 8);

        FrameLayout root = new FrameLayout(context);
        // Half-transparent black dims the activity beneath the sheet.
        root.setBackgroundColor(0x80000000);
        // Taps that reach the root lie outside the panel, because the panel consumes its own taps.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOutside) {
                    dismiss(true);
                }
            }
        });
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys are passed on; Back is consumed on both down and up, and the sheet
                // closes on the up event only.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss(true);
                }
                return true;
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(gap, gap, gap, gap);
        panel.setClickable(true); // taps between the buttons are not outside taps

        // Each other button captures its own index; titles is null when none were set, and the
        // loop then adds nothing.
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int index = i;
            TextView button = createButton(context, titles[i], textColor, buttonColor);
            button.setTag(index);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    // Choosing an option is not a cancel, so the listener first gets the index and
                    // then onDismiss with false.
                    dismiss(false);
                }
            });
            // The first button has no top margin and the later ones 1 px, which leaves a thin line
            // between them; for three titles the margins are 0, 1 and 1.
            panel.addView(button, buttonParams(context, i == 0 ? 0 : 1));
        }

        TextView cancel = createButton(context, args.getString(ARG_CANCEL_TITLE), textColor, buttonColor);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setTag("cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        // The 8 dp gap, for example 21 px at density 2.625, sets the cancel button apart when
        // other buttons exist; with none it sits flush at the top.
        panel.addView(cancel, buttonParams(context, titles != null && titles.length > 0 ? gap : 0));

        // Gravity.BOTTOM with WRAP_CONTENT height keeps the panel at the bottom edge, as tall as
        // its buttons.
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private static TextView createButton(Context context, String title, int textColor, int buttonColor) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(buttonColor);
        // A rounded 6 dp background filled with the button colour, behind 18 sp centred text.
        background.setCornerRadius(dp(context, 6));
        ViewCompat.setBackground(button, background);
        return button;
    }

    private static LinearLayout.LayoutParams buttonParams(Context context, int topMargin) {
        // Buttons fill the panel width at a fixed 48 dp height; topMargin is in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
        params.topMargin = topMargin;
        return params;
    }

    // Reads a colour attribute of the activity theme, or returns the fallback.
    private static int themeColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        // resolveAttribute with true follows references, and an attribute the theme does not
        // define gives the fallback.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        // A literal colour comes back directly in data.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A reference to a colour resource, such as a selector, is read as its default colour; a
        // resource that cannot be read as colours throws, and the fallback is used.
        if (value.resourceId != 0) {
            try {
                return ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor();
            } catch (RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 6 dp at density 1.5 is 9 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private void removeSheetView() {
        // The parent check lets this run twice, from dismiss and then from onDestroyView, without
        // error; clearing mView makes the second run a no-op.
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    private void dismiss(boolean isCancel) {
        if (mDismissed) {
            return;
        }
        // Set first, so any later tap, Back press or outside tap finds the sheet already closing.
        mDismissed = true;
        // The overlay is removed at once rather than waiting for the transaction to reach
        // onDestroyView.
        removeSheetView();
        FragmentManager fragmentManager = getFragmentManager();
        // The manager is null once the fragment is no longer attached, and the overlay is still
        // removed then; commitAllowingStateLoss lets the removal go through even after the
        // activity has saved its state.
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // The listener hears of it after the overlay is gone.
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    private void show(FragmentManager fragmentManager) {
        // Added without a container id, because onCreateView places the view itself;
        // commitAllowingStateLoss lets this run after the state has been saved.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        /**
         * Outside taps close the sheet unless this is set to false.
         */
        private boolean mCancelableOnTouchOutside = true;
        private ActionSheetListener mListener;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Creates and shows a new sheet on each call. Titles and the outside-tap flag travel in
         * the arguments and survive recreation; the listener is a plain field and does not, which
         * onAttach makes up for with the activity.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, mCancelableOnTouchOutside);
            sheet.setArguments(args);
            sheet.mListener = mListener;
            sheet.show(mFragmentManager);
            return sheet;
        }
    }

    /**
     * Callbacks arrive on the main thread, from view click and key listeners.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * index is the position in the array given to setOtherButtonTitles, starting at 0.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
