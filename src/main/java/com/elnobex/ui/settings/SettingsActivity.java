/*
 * Builds a settings screen by filling one vertical container with section headers and rows, chosen
 * by boolean config resources and by the current login state. Everything is built in onResume,
 * which first reads the login state and then clears and rebuilds the whole list. The row builders
 * use that state to grey out rows, and the click handlers use it to choose between opening a
 * screen and sending the user to login. addItem and addExternalItem both go through
 * addItemWithOptions, while addSpecialItem inflates a separate layout that can show text on the
 * right. Logging out saves the flag and calls onResume again so the list is redrawn, and a static
 * helper styles a check button in one of three states.
 */
package com.elnobex.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.IntentUtils;
import com.elnobex.ui.auth.LoginActivity;
import com.elnobex.ui.dialogs.DialogUtils;
import com.elnobex.ui.settings.home.SettingsHomeActivity;
import com.elnobex.ui.settings.push.SettingsPushActivity;
import com.elnobex.ui.settings.site.SettingsSiteActivity;
import com.elnobex.ui.settings.team.SettingsTeamActivity;
import com.elnobex.ui.tutorial.TutorialActivity;
import com.elnobex.ui.webview.WebviewActivity;
import com.mobilesrepublic.qnet.R;

/**
 * Settings screen built on BaseActivity, from which it uses mPrefs to read and write the stored
 * authentication flag and user email.
 */
public class SettingsActivity extends BaseActivity {
    private final static String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Value passed in place of a drawable resource id to mean "no icon". Each row builder compares
     * against it before it sets, tints or hides the icon view.
     */
    private static int NO_ICON = -1;
    /**
     * Read once in onCreate. The contact row shows it as its right-hand text and passes it as the
     * recipient of the email intent.
     */
    String supportEmail;
    /**
     * Refreshed at the start of every onResume and read in two places. The row builders read it
     * when a row is created, to grey out gated rows. The click listeners read it later, when the
     * row is tapped, so a tap acts on the value from the most recent onResume.
     */
    boolean isLoggedIn;
    /**
     * Vertical layout that receives every header and row. It is emptied at the start of each
     * onResume.
     */
    private LinearLayout container;

    /**
     * Only binds the layout and reads config strings. Rows are built in onResume so they reflect a
     * login or logout that happened while another screen was on top.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        container = (LinearLayout) findViewById(R.id.settings_container);
        supportEmail = getString(R.string.cfg_support_email);
    }

    @Override protected void onResume() {
        super.onResume();
        // The stored flag defaults to false when absent. The nologin config then forces true, so
        // every row gated on login behaves as enabled and never redirects to LoginActivity.
        isLoggedIn = mPrefs.isAuthenticated().get(false);
        if (getResources().getBoolean(R.bool.cfg_enable_nologin)) {
            isLoggedIn = true;
        }

        // onResume runs every time the activity comes back to the foreground. Without this clear,
        // each return would append a second copy of every header and row.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // Tracking
        TrackingSingleton.get(this).trackSettings();

        // Typefaces
        CommonUtils.setTypeface((TextView) findViewById(R.id.toolbar_title), CommonUtils.TYPEFACE.PrimaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.settings_title), CommonUtils.TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.settings_description), CommonUtils.TYPEFACE.SecondaryLight);

        // Account section, show only if no nologin feature is active
        if (!getResources().getBoolean(R.bool.cfg_enable_nologin)) {
            // The account section appears only without nologin. It shows either a login row or a
            // logout row that displays the stored user email on its right.
            addSectionHeader(R.string.settings_section_account);
            if (isLoggedIn == false) {
                // The login row is never greyed, because it passes no disableIfNotLogged flag.
                // After LoginActivity closes, onResume runs again and swaps this row for the
                // logout row.
                addSpecialItem(R.string.settings_subsection_account_login, NO_ICON, null, true,
                        new OnClickListener() {
                            @Override public void onClick(View view) {
                                TrackingSingleton.get(SettingsActivity.this).trackLoginPage();
                                LoginActivity.start(SettingsActivity.this);
                            }
                        });
            } else {
                addSpecialItem(R.string.settings_subsection_account_logout, NO_ICON, mPrefs.userEmail().get(), true, new OnClickListener() {
                    @Override public void onClick(View view) {
                        // Asks for confirmation before logging out. The positive button clears the
                        // stored flag and calls onResume directly, because the activity never left
                        // the foreground and no lifecycle callback would rebuild the list. The
                        // negative handler is empty.
                        DialogUtils.buildAlertDialog(SettingsActivity.this, getString(R.string.logout_dialog_title), getString(R.string.logout_dialog_message),
                                getString(R.string.logout_dialog_button_positive), new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        mPrefs.isAuthenticated().put(false);
                                        onResume();
                                    }
                                }, getString(R.string.logout_dialog_button_negative), new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                });
            }
        }

        // Menu
        // - check config
        boolean teamEnabled = getResources().getBoolean(R.bool.cfg_enable_feature_settings_team);
        boolean memberEnabled = getResources().getBoolean(R.bool.cfg_enable_feature_settings_member);
        boolean homeEnabled = getResources().getBoolean(R.bool.cfg_enable_feature_settings_home);

        // The menu header is added only if at least one of the three features is on, so the screen
        // never shows a header with no rows under it.
        if ( teamEnabled || memberEnabled || homeEnabled ) {
            addSectionHeader(R.string.settings_section_menu);
            if (teamEnabled) {
                // Gated row: disableIfNotLogged is true, so while logged out it is drawn in the
                // secondary color. It stays clickable, and a tap then starts LoginActivity instead
                // of the team screen.
                addItem(R.drawable.ic_security_full_white_24dp, R.string.settings_subsection_menu_team, true,
                        new OnClickListener() {
                            @Override public void onClick(View view) {
                                if (isLoggedIn) {
                                    Intent intent = new Intent(SettingsActivity.this, SettingsTeamActivity.class);
                                    TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_menu_team));
                                    SettingsActivity.this.startActivity(intent);
                                } else {
                                    LoginActivity.start(SettingsActivity.this);
                                }
                            }
                        });
            }
            if (memberEnabled) {
                // Same gating as the team row. The memberEnabled flag controls the row labelled
                // "site", which opens SettingsSiteActivity.
                addItem(R.drawable.ic_description_white_24dp, R.string.settings_subsection_menu_site, true,
                        new OnClickListener() {
                            @Override public void onClick(View view) {
                                if (isLoggedIn) {
                                    Intent intent = new Intent(SettingsActivity.this, SettingsSiteActivity.class);
                                    TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_menu_site));
                                    SettingsActivity.this.startActivity(intent);
                                } else {
                                    LoginActivity.start(SettingsActivity.this);
                                }
                            }
                        });
            }
            if (homeEnabled) {
                // Built with addExternalItem, so it differs from the rows above only in having a
                // full-width divider. Its gating and click behaviour are the same.
                addExternalItem(R.drawable.ic_home_white_24dp, R.string.settings_subsection_menu_home, true,
                        new OnClickListener() {
                            @Override public void onClick(View view) {
                                if (isLoggedIn) {
                                    Intent intent = new Intent(SettingsActivity.this, SettingsHomeActivity.class);
                                    TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_menu_home));
                                    SettingsActivity.this.startActivity(intent);
                                } else {
                                    LoginActivity.start(SettingsActivity.this);
                                }
                            }
                        });
            }
        }

        // Push Manager
        if (getResources().getBoolean(R.bool.cfg_enable_push)) {
            addSectionHeader(R.string.settings_section_notifications);
            // The push settings row also needs login. For a logged-out user it is greyed, and a
            // tap leads to LoginActivity.
            addExternalItem(R.drawable.ic_notifications_white_24dp, R.string.settings_subsection_notifications_manage, true,
                    new OnClickListener() {
                        @Override public void onClick(View view) {
                            if (isLoggedIn) {
                                Intent intent = new Intent(SettingsActivity.this, SettingsPushActivity.class);
                                TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_notifications_manage));
                                SettingsActivity.this.startActivity(intent);
                            } else {
                                LoginActivity.start(SettingsActivity.this);
                            }
                        }
                    });
        }

        // info
        addSectionHeader(R.string.settings_section_info);
        // Info rows pass false for disableIfNotLogged, so they are never greyed. Each one tracks
        // its label and opens a web view with that label as title and a configured link.
        addItem(NO_ICON, R.string.settings_subsection_info_privacy, false, new OnClickListener() {
            @Override public void onClick(View view) {
                TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_info_privacy));
                WebviewActivity.start(SettingsActivity.this, getString(R.string.settings_subsection_info_privacy), getString(R.string.cfg_link_privacy));
            }
        });
        addItem(NO_ICON, R.string.settings_subsection_info_terms_conditions, false, new OnClickListener() {
            @Override public void onClick(View view) {
                TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_info_terms_conditions));
                WebviewActivity.start(SettingsActivity.this, getString(R.string.settings_subsection_info_terms_conditions), getString(R.string.cfg_link_terms));
            }
        });

        // - projects
        if (getResources().getBoolean(R.bool.cfg_enable_feature_settings_gerenza)) {
            addItem(NO_ICON, R.string.settings_subsection_info_gerenza, false, new OnClickListener() {
                @Override public void onClick(View view) {
                    TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_info_gerenza));
                    WebviewActivity.start(SettingsActivity.this, getString(R.string.settings_subsection_info_gerenza), getString(R.string.cfg_link_gerenza));
                }
            });
        }

        // - partner projects
        if (getResources().getBoolean(R.bool.cfg_enable_feature_settings_gerenza_partner)) {
            // This partner row uses the full-width divider of addExternalItem, unlike the info
            // rows above it.
            addExternalItem(NO_ICON, R.string.settings_subsection_info_gerenza_partners, false, new OnClickListener() {
                @Override public void onClick(View view) {
                    TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_info_gerenza_partners));
                    WebviewActivity.start(SettingsActivity.this, getString(R.string.settings_subsection_info_gerenza_partners),
                            getString(R.string.cfg_link_gerenza_partner));
                }
            });
        }

        // support
        addSectionHeader(R.string.settings_section_support);
        // guide
        if (getResources().getBoolean(R.bool.cfg_enable_guide)) {
            // The guide row appears only when cfg_enable_guide is set. It opens TutorialActivity
            // with false as its second argument.
            addItem(NO_ICON, R.string.settings_subsection_support_guide, false, new OnClickListener() {
                @Override public void onClick(View view) {
                    TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_support_guide));
                    TutorialActivity.start(SettingsActivity.this, false);
                }
            });
        }
        // mail to support
        addSpecialItem(R.string.settings_subsection_support_contacts, NO_ICON, supportEmail, false, new OnClickListener() {
            @Override public void onClick(View view) {
                // Tracking uses a string resource separate from the row label, and the intent
                // chooser title comes from yet another resource.
                TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_support_contacts_for_tracking));
                IntentUtils.doEmail(SettingsActivity.this, getString(R.string.settings_subsection_support_contacts_for_intent_chooser), supportEmail);
            }
        });
        // review this app
        addSpecialItem(R.string.settings_subsection_support_feedback, NO_ICON, null, true, new OnClickListener() {
            @Override public void onClick(View view) {
                // The feedback row sets its divider flag to true, so it shows line1, while the
                // contact row above shows line2.
                TrackingSingleton.get(SettingsActivity.this).trackSettings(getString(R.string.settings_subsection_support_feedback));
                IntentUtils.doReviewThisApp(SettingsActivity.this);
            }
        });

        // force UI update
        container.invalidate();
        // Requests a new layout pass and a redraw after the rebuild, since the container's
        // children were replaced.
        container.requestLayout();
    }

    //////////////////
    // LAYOUT UTILS //
    //////////////////

    private RelativeLayout addSectionHeader(int stringResId) {
        // Upper-cases the title with the default locale. The header is inflated without a parent,
        // so the layout attributes on its root are ignored, and addView gives it the container's
        // default LinearLayout params.
        String title = getString(stringResId);
        RelativeLayout sectionView = (RelativeLayout) getLayoutInflater().inflate(R.layout.section_settings_header, null);
        TextView label = (TextView) sectionView.findViewById(R.id.item_settings_label);
        CommonUtils.setTypeface(label, CommonUtils.TYPEFACE.SecondaryLight);
        label.setText(title.toUpperCase());
        container.addView(sectionView);
        return sectionView;
    }

    /**
     * Standard row: same as addExternalItem except that fullWidth is false, so the divider keeps
     * the margins from its layout.
     */
    private RelativeLayout addItem(int imageResId, int stringResId, boolean disableIfNotLogged, OnClickListener clickListener) {
        String title = getString(stringResId);
        return addItemWithOptions(imageResId, title, disableIfNotLogged, false, clickListener);
    }

    /**
     * Differs from addItem only by passing fullWidth true. The row's click behaviour comes
     * entirely from the listener the caller supplies.
     */
    private RelativeLayout addExternalItem(int imageResId, int stringResId, boolean disableIfNotLogged, OnClickListener clickListener) {
        String title = getString(stringResId);
        return addItemWithOptions(imageResId, title, disableIfNotLogged, true, clickListener);
    }

    /**
     * Inflates a row, sets its label and icon, and applies the disabled look when
     * disableIfNotLogged is set and the user is not logged in. Team row while logged out: the
     * label, icon and chevron all get the secondary color. The same row while logged in: only the
     * icon is tinted with the primary color, and the label and chevron keep their layout defaults.
     */
    private RelativeLayout addItemWithOptions(int imageResId, String title, boolean disableIfNotLogged, boolean fullWidth, OnClickListener clickListener) {
        // get item layout
        RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.section_settings_item, null);
        // The listener is attached whether or not the row is drawn as disabled. Disabling only
        // changes colors, and each listener checks isLoggedIn itself.
        itemView.setOnClickListener(clickListener);

        // get subviews
        TextView labelTextView = (TextView) itemView.findViewById(R.id.item_settings_label);
        CommonUtils.setTypeface(labelTextView, CommonUtils.TYPEFACE.SecondaryRegular);
        labelTextView.setText(title);

        ImageView icon = (ImageView) itemView.findViewById(R.id.item_settings_image);
        ImageView arrow = (ImageView) itemView.findViewById(R.id.item_settings_arrow);

        // configure
        if (imageResId != NO_ICON) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(imageResId);
        } else {
            icon.setVisibility(View.GONE);
        }

        if (fullWidth) {
            // custom "fullscreen" divider
            View divider = (View) itemView.findViewById(R.id.divider);
            // Zeroes whatever margins the layout gives the divider, so it runs across the full
            // width of the row.
            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            dividerParams.setMargins(0, 0, 0, 0);
            divider.setLayoutParams(dividerParams);
        }

        // customize item, if disabled for user not logged
        if (disableIfNotLogged && !isLoggedIn) {
            // The color filters use MULTIPLY, so each pixel is multiplied by the color. White
            // pixels take exactly that color and transparent pixels stay transparent.
            labelTextView.setTextColor(getResources().getColor(R.color.settings_font_secondary));
            if (imageResId != NO_ICON) {
                Drawable iconWhite = getResources().getDrawable(imageResId);
                iconWhite.setColorFilter(getResources().getColor(R.color.settings_font_secondary), PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(iconWhite);
            }
            // Only the disabled branch replaces the chevron. In the enabled branch the arrow keeps
            // the image and color set in the layout.
            Drawable arrowWhite = getResources().getDrawable(R.drawable.ic_chevron_right_white_24dp);
            arrowWhite.setColorFilter(getResources().getColor(R.color.settings_font_secondary), PorterDuff.Mode.MULTIPLY);
            arrow.setImageDrawable(arrowWhite);
        } else {
            // Enabled case: if an icon was passed, it is reloaded and tinted with the primary
            // color, so the icon is drawn from a fresh drawable rather than the one set earlier.
            if (imageResId != NO_ICON) {
                Drawable iconWhite = getResources().getDrawable(imageResId);
                iconWhite.setColorFilter(getResources().getColor(R.color.settings_font_primary), PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(iconWhite);
            }
        }

        // add view
        container.addView(itemView);
        return itemView;
    }

    /**
     * Unlike addItem, the string id comes before the image id. The boolean chooses which of two
     * divider lines becomes visible, not whether the row is disabled. A null rightText leaves the
     * right label as the layout defines it.
     */
    private RelativeLayout addSpecialItem(int stringResId, int imageResId, String rightText, boolean divider, OnClickListener clickListener) {
        String title = getString(stringResId);

        // get item layout
        RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.section_settings_special, null);
        itemView.setOnClickListener(clickListener);

        // get subviews
        TextView labelTextView = (TextView) itemView.findViewById(R.id.item_settings_label);
        // The label always uses the primary color, because special rows are never greyed out by
        // login state.
        labelTextView.setTextColor(getResources().getColor(R.color.settings_font_primary));
        CommonUtils.setTypeface(labelTextView, CommonUtils.TYPEFACE.SecondaryRegular);
        labelTextView.setText(title);

        // True shows line1 and false shows line2. Whichever line is not chosen keeps its
        // visibility from the layout.
        if (divider) {
            itemView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        }

        // Only a non-null rightText fills and shows the right label. The login, feedback and
        // contact rows rely on this to show or omit the email.
        if (rightText != null) {
            TextView rightTextView = (TextView) itemView.findViewById(R.id.item_settings_rightlabel);
            rightTextView.setText(rightText);
            CommonUtils.setTypeface(rightTextView, CommonUtils.TYPEFACE.SecondaryRegular);
            rightTextView.setVisibility(View.VISIBLE);
        }

        // configure
        if (imageResId != NO_ICON) {
            ImageView icon = (ImageView) itemView.findViewById(R.id.item_settings_image);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(imageResId);
        }

        if (divider) {
            itemView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        }

        // add view
        container.addView(itemView);
        return itemView;
    }

    /*
     * BUTTON HANDLER
     */

    public void onClickBack(View v) {
        SettingsActivity.this.onBackPressed();
    }

    @Override public void onBackPressed() {
        // Called after the superclass finishes the activity, so the closing transition slides the
        // previous screen in from the left and this one out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /*
     * HELPERS
     */
    public static void setCheckedState(ImageView button, boolean filled, boolean hasAccess) {
        // filled takes precedence over hasAccess: filled true with hasAccess false still gives the
        // full-opacity checked look tinted with the main color. The two unfilled states differ
        // only in background and alpha.
        if (filled) {
            button.setImageResource(R.drawable.ic_check_circle_white_36dp);
            button.setBackgroundResource(R.drawable.ic_check_circle_white_bg_36dp);
            button.setColorFilter(button.getResources().getColor(R.color.main));
            button.setAlpha(1.0f);
        } else if (hasAccess) {
            button.setImageResource(R.drawable.transparent_drawable);
            button.setBackgroundResource(R.drawable.ic_radio_button_off_white_36dp);
            // A color of 0 replaces the main-color tint that an earlier filled call would have
            // left on the same button.
            button.setColorFilter(0);
            button.setAlpha(1.0f);
        } else {
            // no permission to edit (locked)
            button.setImageResource(R.drawable.transparent_drawable);
            // Locked state: grey background at half opacity, so it looks different from an empty
            // button the user can toggle.
            button.setBackgroundResource(R.drawable.ic_radio_button_off_grey600_36dp);
            button.setColorFilter(0);
            button.setAlpha(0.5f);
        }
    }

}
