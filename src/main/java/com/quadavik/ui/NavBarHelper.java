/*
 * Finds the screen's navigation bar and exposes its left, right, second-right and title views as
 * public fields that screens configure directly. The constructor runs the view lookup once. After
 * that, the show and set methods switch each side between an icon button and a text label and
 * attach click handlers, and clear() hides them again. The back and add-contacts handlers act on
 * the host activity rather than on the activity the views were found in. A field stays null when
 * the layout lacks that view, and each method checks the enclosing group first, so on a screen
 * without a bar every call does nothing.
 */
package com.quadavik.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.quadavik.AddContacts2Activity;
import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;

public class NavBarHelper {

    /**
     * Activity whose view tree, or whose parent's tree, is searched for the bar; its resources
     * also supply colors and drawables.
     */
    private Activity activity;
    /**
     * Activity that the click handlers finish or start from; set to the lookup activity when the
     * constructor gets null.
     */
    private Activity hostActivity;

    /**
     * Stays null when no bar is found in any searched activity, which leaves every other view
     * field null too.
     */
    public ViewGroup navLayout;

    public ViewGroup navLeftLayout;
    public ImageButton navLeft;
    public TextView navLeftText;
    public TextView navLeftPointer; // 导航栏左边消息个数
    public ImageView navLeftVisitorRed;// 访客小红点

    public ViewGroup navRightLayout;
    public ImageButton navRight;
    public TextView navRightText;

    /**
     * Hidden during lookup and again by clear(); no method in this class makes it visible, so
     * callers must do that themselves.
     */
    public ViewGroup navRightLayout2;
    public ImageButton navRight2;

    /**
     * Only located here, never written to, so callers set the title text through this field.
     */
    public TextView titleLabel;

    /**
     * hostActivity must be settled before initViews() runs, because the listener fields built
     * during construction read it through getActivity() when clicked.
     */
    public NavBarHelper(Activity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
        if (this.hostActivity == null) {
            this.hostActivity = this.activity;
        }
        initViews();
    }

    /**
     * Removes the arrow that setArrowText attached; a null view is ignored.
     */
    public static final void clearDrawables(TextView textView) {
        if (textView != null) {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null text is shown as empty. The left and right padding become 6 and 12 dp converted with
     * the view's density, while the top and bottom padding are kept. A down arrow is then placed
     * to the right of the text.
     */
    public static final void setArrowText(TextView textView, String text) {
        if (textView != null) {
            if (text == null) {
                text = "";
            }

            Resources resources = textView.getResources();
            textView.setText(text);
            int padding0 = DisplayUtil.dip2px(6f, resources.getDisplayMetrics().density);
            int padding2 = DisplayUtil.dip2px(12f, resources.getDisplayMetrics().density);
            textView.setPadding(padding0, textView.getPaddingTop(), padding2, textView.getPaddingBottom());

            // setCompoundDrawables draws with the bounds the drawable already has, so the bounds
            // must be set first. Here they start 2 dp from the left and keep the drawable's
            // minimum size, which moves the arrow 2 dp further from the text.
            Drawable drawableArrowRight = resources.getDrawable(R.drawable.arrow_down_white_normal);
            padding0 = DisplayUtil.dip2px(2f, resources.getDisplayMetrics().density);
            drawableArrowRight.setBounds(padding0, -0, padding0 + drawableArrowRight.getMinimumWidth(), drawableArrowRight.getMinimumHeight() - 0);
            textView.setCompoundDrawables(null, null, drawableArrowRight, null);
        }
    }

    /**
     * Searches in this order: include_nav and then nav_layout in the activity, the same two ids in
     * its parent activity, and finally only nav_layout in the grandparent. The first match wins.
     */
    private final void initViews() {
        navLayout = (ViewGroup) activity.findViewById(R.id.include_nav);
        if (navLayout == null) {
            navLayout = (ViewGroup) activity.findViewById(R.id.nav_layout);
        }
        if (navLayout == null && activity.getParent() != null) {
            navLayout = (ViewGroup) activity.getParent().findViewById(R.id.include_nav);
            if (navLayout == null) {
                navLayout = (ViewGroup) activity.getParent().findViewById(R.id.nav_layout);
            }

            if (navLayout == null && activity.getParent().getParent() != null) {
                if (navLayout == null) {
                    navLayout = (ViewGroup) activity.getParent().getParent().findViewById(R.id.nav_layout);
                }
            }
        }

        // Made visible here so a bar that the layout hides by default shows once a helper is
        // attached.
        if (navLayout != null) {
            navLayout.setVisibility(View.VISIBLE);
            // Each side is wired only if its container exists. Its children are still looked up
            // from the whole bar, so their ids must be unique within it.
            if (navLayout.findViewById(R.id.nav_left_layout) != null) {
                navLeftLayout = (ViewGroup) navLayout.findViewById(R.id.nav_left_layout);
                navLeft = (ImageButton) navLayout.findViewById(R.id.nav_left);
                navLeftText = (TextView) navLayout.findViewById(R.id.nav_left_text);
                navLeftPointer = (TextView) navLayout.findViewById(R.id.nav_left_message_number_pointer);
                navLeftVisitorRed = (ImageView) navLayout.findViewById(R.id.nav_left_message_my_visitor_red);
                // The visitor dot starts hidden, so callers turn it on only when there is
                // something to show.
                if (navLeftVisitorRed != null) {
                    navLeftVisitorRed.setVisibility(View.GONE);
                }

                if (navLeft != null) {
                    navLeft.setScaleType(ScaleType.CENTER_INSIDE);
                }
            }

            if (navLayout.findViewById(R.id.nav_right_layout) != null) {
                navRightLayout = (ViewGroup) navLayout.findViewById(R.id.nav_right_layout);
                navRight = (ImageButton) navLayout.findViewById(R.id.nav_right);
                navRightText = (TextView) navLayout.findViewById(R.id.nav_right_text);

                if (navRight != null) {
                    navRight.setScaleType(ScaleType.CENTER_INSIDE);
                }
            }

            if (navLayout.findViewById(R.id.nav_right_layout_2) != null) {
                navRightLayout2 = (ViewGroup) navLayout.findViewById(R.id.nav_right_layout_2);
                navRight2 = (ImageButton) navLayout.findViewById(R.id.nav_right_2);
                // The lookup above proved this group exists, so it can be hidden without a null
                // check.
                navRightLayout2.setVisibility(View.GONE);

                if (navRight2 != null) {
                    navRight2.setScaleType(ScaleType.CENTER_INSIDE);
                }
            }

            if (navLayout.findViewById(R.id.label_title) != null) {
                titleLabel = (TextView) navLayout.findViewById(R.id.label_title);
            }

            // Both text labels and the message count start hidden, which leaves the sides in icon
            // mode until a show method switches them.
            if (navRightText != null) {
                navRightText.setVisibility(View.GONE);
            }

            if (navLeftText != null) {
                navLeftText.setVisibility(View.GONE);
            }

            if (navLeftPointer != null) {
                navLeftPointer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the left side into an icon back button and hides the left text so the two never show
     * together.
     */
    public final void showBackButton() {
        if (navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeft.setVisibility(View.VISIBLE);
            navLeft.setImageResource(R.drawable.nav_control_back);
            navLeft.setOnClickListener(backListener);

            if (navLeftText != null) {
                navLeftText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows an icon on the right with the given handler and hides the right text label.
     */
    public final void showRightButton(int drawableResId, View.OnClickListener rightListener) {
        if (navRightLayout != null) {
            navRightLayout.setVisibility(View.VISIBLE);
            navRight.setVisibility(View.VISIBLE);
            navRight.setImageResource(drawableResId);
            navRight.setOnClickListener(rightListener);
            if (navRightText != null) {
                navRightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text mode for the left side: hides the icon and shows a back label in the trend name color
     * with a blue background and a left arrow. The arrow's bounds start 4 dp in and are raised by
     * half of 1 dp, using integer division, so a 1 dp value of 3 px raises it by 1 px and a value
     * of 1 px does not raise it at all.
     */
    public final void showBlueBackText() {
        if (navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeft.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setTextColor(activity.getResources().getColor(R.color.trend_name_color));
                navLeftText.setText(R.string.text_back);
                navLeftText.setBackgroundResource(R.drawable.nav_blue_control_background);
                navLeftText.setOnClickListener(backListener);

                Drawable blueDrawable = activity.getResources().getDrawable(R.drawable.icon_blue_arrow_left);
                float density = activity.getResources().getDisplayMetrics().density;
                int padding_4 = DisplayUtil.dip2px(4, density);
                int padding_1 = DisplayUtil.dip2px(1, density) / 2;
                blueDrawable.setBounds(padding_4, -padding_1, padding_4 + blueDrawable.getMinimumWidth(), blueDrawable.getMinimumHeight() - padding_1);
                navLeftText.setCompoundDrawables(blueDrawable, null, null, null);
            }
        }
    }

    /**
     * Leaves the text color, background and drawables set by any earlier call in place; only the
     * text and the handler change.
     */
    public final void showCancelText() {
        if (navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeft.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setText(R.string.text_cancel);
                navLeftText.setOnClickListener(backListener);
            }
        }
    }

    /**
     * Differs from showCloseText only in also setting the trend name color, here read through the
     * host activity's resources.
     */
    public final void showColoredCloseText() {
        if (navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeft.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setTextColor(getActivity().getResources().getColor(R.color.trend_name_color));
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setText(R.string.text_close);
                navLeftText.setOnClickListener(backListener);
            }
        }
    }

    public final void showCloseText() {
        if (navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeft.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setText(R.string.text_close);
                navLeftText.setOnClickListener(backListener);
            }
        }
    }

    /**
     * Finishes the host activity, which is not necessarily the activity whose view tree holds the
     * bar.
     */
    public final View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    public final void showAddContactsButton() {
        showRightButton(R.drawable.nav_control_add_people_new, addContactsListener);
    }

    /**
     * overridePendingTransition has to follow startActivity directly so that the slide-up
     * animation applies to this launch.
     */
    public final View.OnClickListener addContactsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), AddContacts2Activity.class));
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    };

    /**
     * Shows a text button on the right instead of the icon.
     */
    public final void setRightButton(String text, View.OnClickListener rightListener) {
        // TextView treats a null text as empty, so a null text shows a blank label that can still
        // be clicked.
        if (navRightLayout != null) {
            navRightLayout.setVisibility(View.VISIBLE);
            if (navRight != null) {
                navRight.setVisibility(View.GONE);
            }
            if (navRightText != null) {
                navRightText.setVisibility(View.VISIBLE);
                navRightText.setText(text);
                navRightText.setOnClickListener(rightListener);
            }
        }
    }

    /**
     * Shows the close text on the right; the caller sets its listener.
     */
    public final void showRightCloseButton() {
        // No handler is set here, so a handler attached earlier by setRightButton stays active on
        // the close label.
        if (navRightLayout != null) {
            navRightLayout.setVisibility(View.VISIBLE);
            if (navRight != null) {
                navRight.setVisibility(View.GONE);
            }
            if (navRightText != null) {
                navRightText.setVisibility(View.VISIBLE);
                navRightText.setText(R.string.text_close);
            }
        }
    }

    /**
     * Shows the left text in place of the left icon; the caller sets its text and listener.
     */
    public final void showLeftText() {
        // Keeps the label's previous text, color, drawables and handler, so those must be set
        // before or after this call.
        if (navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeft.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showNavigationBar() {
        if (navLayout != null) {
            navLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the buttons and texts on both sides, so callers turn on only what they use.
     */
    public final void clear() {
        // Only the buttons and labels are hidden; their containers stay visible, and handlers, the
        // message count and the visitor dot are not reset. The second right group is the only one
        // hidden as a whole.
        if (navLeftLayout != null) {
            navLeft.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.GONE);
            }
        }
        if (navRightLayout != null) {
            navRight.setVisibility(View.GONE);
            if (navRightText != null) {
                navRightText.setVisibility(View.GONE);
            }
        }
        if (navRightLayout2 != null) {
            navRightLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the bar out again after callers changed its views.
     */
    public final void refresh() {
        // Asks for a new layout pass only; visibility and content stay as callers left them.
        if (navLayout != null) {
            navLayout.requestLayout();
        }
    }

    /**
     * Returns the host activity, which is the lookup activity when no host was passed to the
     * constructor.
     */
    public Activity getActivity() {
        return hostActivity;
    }
}
