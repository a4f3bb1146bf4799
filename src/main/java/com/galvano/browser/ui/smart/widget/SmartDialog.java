/*
 * Builds and shows the app's modal dialogs from one Dialog subclass: alerts with one, two or three
 * buttons, file-name and two-field edit forms, checkbox and single-choice lists, and a
 * download-complete panel that closes on a timer. Callers set optional state through setters
 * (default title, URL, edit values, list items, gravity, listeners) and then call showByType with
 * a type code. showByType inflates the matching layout, stores its views in shared fields,
 * attaches a list adapter when items were set, and caps the window width. Button, list, timer and
 * back-key events reach the caller through the listener interfaces as integer codes, and checkbox
 * states travel in a shared six-slot array. Every layout also carries an invisible view that
 * closes the dialog when the orientation differs from the one captured at construction, and
 * showSafely and dismissSafely check whether the Activity is finishing.
 */
package com.galvano.browser.ui.smart.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.model.impl.AppSettings;
import com.galvano.browser.screen.BrowserActivity;
import com.galvano.browser.stats.ActionLogger;
import com.galvano.browser.ui.TypefacedTextView;
import com.galvano.browser.utils.FileUtils;
import com.galvano.browser.utils.StringUtils;
import com.galvano.browser.utils.WindowUtils;
import com.galvano.browser.view.IconFontTextView;
import com.galvano.browser.view.impl.SmartDialogAdapter;

/**
 * The class is its own listener for buttons wired with setOnClickListener(this), for list item
 * clicks and for checkbox changes, so those handlers compare the event source against the view
 * fields set by whichever show method ran last.
 */
public class SmartDialog extends Dialog implements View.OnClickListener,
    AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

  /**
   * Public default type code; 5 in showByType builds the titled single-choice list.
   */
  public static int sDefaultType = 5;

  /**
   * Code sent to listeners when the back key is pressed; it shares one integer space with PRIMARY,
   * SECONDARY and TERTIARY, so codes 0 to 3 are each distinct.
   */
  private static final int BACK_PRESSED = 3;

  /**
   * Code for the primary button; in showChoiceDialog this is the right-hand button, which carries
   * options[1] with two options or options[2] with three.
   */
  private static final int PRIMARY = 0;

  private static final int SECONDARY = 1;

  private static final int TERTIARY = 2;

  /**
   * Gravity for the single-button message text; -1, set in the constructor, keeps the layout's own
   * gravity.
   */
  private int gravity;

  /**
   * Fallback labels loaded by updateButtonLabels, used when the matching options entry is empty.
   */
  private String okText;

  private String cancelText;

  private String ignoreText;

  /**
   * Set by setDefaultTitle; prefills the name field of the two-edit form and is the title shown
   * for type 9.
   */
  private String defaultTitle;

  private String defaultUrl;

  /**
   * Shared by the two-edit form, the file-name forms and the confirm form; dismissInternal hides
   * the soft keyboard for whichever of them was assigned last.
   */
  private EditText nameEdit;

  private EditText urlEdit;

  /**
   * Divider above the checkboxes, hidden when the choice dialog has exactly one item.
   */
  private ImageView topDivider;

  /**
   * 0: 第一按钮 1: 第二按钮 2: 第三按钮 3: 返回键按下
   */
  public interface KSmartDialogListener {

    /**
     * checkedStates is the dialog's own six-slot field passed as is, so it holds the checkbox
     * states at the moment of the call.
     */
    void onDialogAction(int which, boolean[] checkedStates);

  }

  public interface ConfirmDialogListener {

    /**
     * Sent by the confirm form's primary button with which 0 and the two field texts, after the
     * dialog has been dismissed.
     */
    void onConfirmAction(int which, String s1, String s2);

  }

  public interface ConfirmEditDialogListener {

    /**
     * which is 0 from a primary button, with arrays holding that form's edits, error labels and
     * dividers in matching order so the listener can mark a field invalid; the edit-and-text
     * form's secondary button sends 1 with null arrays.
     */
    void onEditAction(int which, EditText[] edits, TextView[] textViews,
        View[] views);

  }

  public interface ConfirmOneEditDialogListener {

    /**
     * which is 0 or 1 from the form buttons, 5 on orientation change and 6 from the close icon of
     * the three-button form, and 3 from the back key, in which case every view argument is null.
     */
    void onOneEditAction(int which, EditText edit, TypefacedTextView postfixView,
        TextView textView, View view);

  }

  public interface KSmartBlackDialogListener {

    /**
     * which is 0 or 1 from the download-complete buttons, 4 when the timed dismiss fires and 5 on
     * orientation change; path is the file path shown in the panel.
     */
    void onBlackDialogAction(int which, String path, boolean[] checkedStates);

  }

  public interface KSmartDialogItemSelectedListener {

    /**
     * Receives the clicked position of the single-choice list, only for positions inside the items
     * array.
     */
    void onItemSelected(int which);

  }

  public interface KSmartDialogButtonListener {

    /**
     * In this class only onBackPressed calls this, with BACK_PRESSED.
     */
    void onButtonClicked(int which);

  }

  public interface OnTextSetListener {

    void onTextSet(String text);

  }

  /**
   * Created in showByType from items once a list layout exists; onItemClick marks its selected
   * row.
   */
  private SmartDialogAdapter adapter;

  /**
   * Code sent with the timed dismiss; it differs from every button and back-key code.
   */
  private static final int AUTO_DISMISS = 4;

  /**
   * Five seconds in milliseconds, the delay showBlackDialog passes to scheduleDismiss.
   */
  private static final long AUTO_DISMISS_DELAY = 5 * 1000;

  /**
   * Bound to the Looper of the thread that constructs the dialog. Any plain message closes a
   * showing dialog and reports AUTO_DISMISS with pendingPath; runnables posted with postDelayed,
   * as in showSafely, run their own callback and never reach handleMessage.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // A dialog already closed by a button or the back key is left alone, and no timer callback
      // fires.
      if (SmartDialog.this.isShowing()) {
        SmartDialog.this.dismissSafely();
        if (SmartDialog.this.blackDialogListener != null) {
          SmartDialog.this.blackDialogListener.onBlackDialogAction(AUTO_DISMISS,
              pendingPath, checkedStates);
        }
      }
    }
  };

  /**
   * The constructing context; showSafely shows only for an Activity that is not finishing, while
   * dismissSafely also dismisses when the context is not an Activity.
   */
  private Context context;

  private ConfirmDialogListener confirmDialogListener;

  private ConfirmEditDialogListener confirmEditListener;

  private ConfirmOneEditDialogListener confirmOneEditListener;

  private KSmartDialogItemSelectedListener itemSelectedListener;

  private KSmartDialogButtonListener buttonListener;

  /**
   * 提交按钮
   */
  private Button submitButton;

  /**
   * Error labels under the first and second edit fields; the text watchers show them when a field
   * is emptied.
   */
  private TextView repeatedToast;

  private TextView repeatedToast2;

  private EditText editText;

  private TextView title;

  private OnTextSetListener textSetListener;

  /**
   * Receives button and back-key events for the layouts whose buttons go through onClick.
   */
  private KSmartDialogListener dialogListener;

  private KSmartBlackDialogListener blackDialogListener;

  /**
   * Underline of the first field, recoloured to the error colour while that field is empty.
   */
  private View divider;
  private View divider2;

  IconFontTextView icon;

  IconFontTextView closeIcon;

  TypefacedTextView sizeView;

  TypefacedTextView postfixView;

  /**
   * Orientation captured at construction; the hidden helper views compare each configuration
   * change against it, so the dialog closes on the first rotation away from it.
   */
  private int orientation;

  /**
   * Set by showChoiceDialog so that checkbox changes recompute the primary button's enabled state.
   */
  private boolean multiChoiceEnabled;

  /**
   * When true, updatePrimaryEnabled enables the primary button only while some checkbox is
   * checked; when false, the button state is left as it is.
   */
  private boolean autoClose;

  /**
   * Prepares the window once: dims what lies behind to 60 percent, captures the orientation and
   * loads the fallback labels. No layout exists until showByType or showConfirm runs.
   */
  public SmartDialog(final Context context) {
    super(context, R.style.SmartDialogStyle);
    this.context = context;

    orientation = context.getResources().getConfiguration().orientation;

    gravity = -1;
    multiChoiceEnabled = false;
    autoClose = false;
    pendingOperateFlag = false;

    // The dim amount only takes effect together with FLAG_DIM_BEHIND, added just below.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.dimAmount = 0.6f;
    getWindow().setAttributes(lp);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    WindowUtils.setupDecorView(getWindow().getDecorView());

    // Kept for the show methods, which inflate with a null parent and then set the result as the
    // content view.
    inflater = this.getLayoutInflater();

    updateButtonLabels(context);

  }

  /**
   * 底部对话框，宽度为屏幕宽度
   */
  public void setBottomFullWidth() {
    // Converts the screen width to dp and back, which gives the pixel width again: 1080 px at
    // density 3 is 360 dp, and 360 * 3 + 0.5 = 1080.5 truncates to 1080. Because the width is now
    // non-negative, applyMaxWidth leaves it unchanged.
    float density = context.getResources().getDisplayMetrics().density;
    float widthDp = context.getResources().getDisplayMetrics().widthPixels / density;

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Copying the current attributes keeps the dim settings from the constructor.
    lp.copyFrom(getWindow().getAttributes());
    lp.gravity = Gravity.BOTTOM;
    lp.width = (int) (widthDp * density + 0.5f);
    getWindow().setAttributes(lp);
  }

  /**
   * 显示在右上角
   */
  public void setTopRightGravity() {
    // Only the gravity changes; the width stays as it was, so applyMaxWidth may still cap it
    // afterwards.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(getWindow().getAttributes());
    lp.gravity = Gravity.TOP | Gravity.RIGHT;
    getWindow().setAttributes(lp);
  }

  /**
   * Builds one layout chosen by type and then runs the common setup; it does not show the window,
   * so callers call show or showSafely afterwards. Codes 4, 16, 18 and any value outside the cases
   * build nothing, but they still pass through the adapter and width steps. message also serves as
   * the file path for the file-name and download-complete forms.
   */
  public void showByType(final int type, final String message, final String[] items, final String[] options) {
    switch (type) {
    case 0:
      showSingleButton(message, options);
      break;

    case 1:
      showDoubleButton(message, options, false);
      break;

    case 2:
      showThreeButtonEdit(message, items, options, true);
      break;

    case 3:
      showChoiceDialog(message, items, options, false);
      break;

    case 5:
    case 17:
      showChoiceWithTitle();
      break;

    case 6:
      showChoiceDialog(message, items, options, true);
      break;

    case 7:
      showDoubleButton(message, options, true);
      break;

    case 8:
      showChoiceWithTitleAlt();
      break;

    case 9:
      // Uses the title stored by setDefaultTitle; without it, showDoubleButtonWithTitle returns
      // before inflating anything.
      showDoubleButtonWithTitle(defaultTitle, message, options, true);
      break;

    case 10:
      showTwoEditDialog(options, true);
      break;

    case 11:
      showFileNameDialog(message, items, options, false, false);
      break;

    case 12:
      showFileNameDialog(message, items, options, true, false);
      break;

    case 13:
      // Fixes the window width before the panel is built, so the applyMaxWidth call below sees a
      // non-negative width and skips it.
      setBottomFullWidth();
      showBlackDialog(message, items, options);
      break;

    case 14:
      setTopRightGravity();
      showChoiceWithTitleSmall();
      break;

    case 15:
      showChoiceSearchEngine();
      break;

    case 19:
      showFileNameDialog(message, items, options, false, true);
      break;

    case 20:
      showEditAndTextDialog(options);
      break;

    default:
      break;
    }

    // Only the four list layouts assign choiceList, and items comes from setItems, so setItems
    // must run before showByType for the list to get rows.
    if (choiceList != null && this.items != null) {
      adapter = new SmartDialogAdapter(context, this.items);
      choiceList.setAdapter(adapter);
    }

    // Runs for every type, after the layout has been set.
    applyMaxWidth();

  }

  /**
   * Builds the two-field confirm form; like showByType it leaves showing to the caller, and it
   * does not call applyMaxWidth.
   */
  public void showConfirm(final String title, final String content, final String value1, final String[] options) {
    buildConfirmDialog(title, content, value1, options);
  }

  /**
   * Only showSingleButton reads this gravity; call it before showByType with type 0.
   */
  public void setAlertGravity(int g) {
    gravity = g;
  }

  /**
   * Needs a non-empty message and at least one option; otherwise it returns without setting any
   * content view. Only options[0] is read, and okText replaces it when it is empty.
   */
  private void showSingleButton(final String message, final String[] options) {
    // 不能为空
    if (StringUtils.isEmpty(message) || options == null || options.length == 0) {
      return;
    }

    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_single_btn, null);
    this.setContentView(dialogView);
    // Zero-size params: the anonymous view takes no space and exists only to receive configuration
    // changes.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    // 屏幕方向变化时关闭对话框
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    alertContent = (TextView) dialogView.findViewById(R.id.dialog_singlebtn_alert_content);
    // The gravity from setAlertGravity applies only to this single-button layout.
    if (gravity != -1) {
      alertContent.setGravity(gravity);
    }
    alertContent.setText(message);

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_singlebtn);
    String btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    primaryButton.setText(btnText1);
    // Clicks go to onClick, which dismisses and then reports PRIMARY.
    primaryButton.setOnClickListener(this);
  }

  /**
   * Titled variant of the two-button alert. It reads options[0] and options[1], so callers pass
   * two labels. The right button is primary and the left secondary, and both are routed through
   * onClick.
   */
  private void showDoubleButtonWithTitle(final String title, final String message, final String[] options, boolean twoButton) {
    // 不能为空
    if (StringUtils.isEmpty(title) || StringUtils.isEmpty(message) || options == null || options.length == 0) {
      return;
    }

    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_double_btn_and_title, null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    alertContent = (TextView) dialogView.findViewById(R.id.dialog_doublebtn_alert_content);
    alertContent.setText(message);

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);
    TextView titleView  =(TextView) dialogView.findViewById(R.id.dialog_title);
    titleView.setText(title);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);

    String btnText1;
    String btnText2;
    btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];
    primaryButton.setText(btnText1);
    secondaryButton.setText(btnText2);
    primaryButton.setOnClickListener(this);
    secondaryButton.setOnClickListener(this);
  }

  private String defaultMessage;

  public void setDefaultMessage(final String message) {
    defaultMessage = message;
  }

  /**
   * Read when the layout is built, by types 9 and 10, so set it before showByType.
   */
  public void setDefaultTitle(final String title) {
    defaultTitle = title;
  }

  /**
   * Prefills the URL field of the two-edit form, type 10.
   */
  public void setDefaultUrl(final String url) {
    defaultUrl = url;
  }

  /**
   * Set by setEditValues and read only by showEditAndTextDialog at indices 0 to 4: initial edit
   * text, title, field title, content text and the normal helper text.
   */
  private String[] editValues;

  /**
   * Type 20 needs at least five entries; the array reference is kept, and the helper label
   * re-reads index 4 on every non-empty edit.
   */
  public void setEditValues(String[] values) {
    editValues = values;
  }

  private TextView editTitle; // 编辑框标题
  private TextView editContent; // 编辑框内容文字

  /**
   * Two-field form prefilled from defaultTitle and defaultUrl. The primary button does not
   * dismiss: it passes both fields, both error labels and both dividers to confirmEditListener,
   * which decides whether to accept the input. The secondary button dismisses without any
   * callback.
   */
  private void showTwoEditDialog(final String[] options, boolean twoButton) {
    if (options == null || options.length == 0) {
      return;
    }

    // 开始添加对话框布局
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_double_edit_btn, null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    // 提示错误信息
    repeatedToast = (TextView) dialogView.findViewById(R.id.repeated_toast1);
    // 提示错误信息
    repeatedToast2 = (TextView) dialogView.findViewById(R.id.repeated_toast2);
    // 分割线
    divider = dialogView.findViewById(R.id.divider1);
    divider2 = dialogView.findViewById(R.id.divider2);
    // 默认编辑框文字
    nameEdit = (EditText) dialogView.findViewById(R.id.quick_access_add_site_title);
    // The prefill happens before the watcher is attached, so setting the default text triggers no
    // error styling.
    if (defaultTitle != null) {
      nameEdit.setText(defaultTitle);
    }
    nameEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Styling follows the current text: empty shows the error colour and message, anything
        // else restores the input colour and hides the message while keeping its space.
        if (TextUtils.isEmpty(s)) {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_error));
          repeatedToast.setVisibility(View.VISIBLE);
          repeatedToast.setText(context.getResources().getText(R.string.quicksite_add_title_empty));
        } else {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_input));
          repeatedToast.setVisibility(View.INVISIBLE);
        }

      }

    });
    urlEdit = (EditText) dialogView.findViewById(R.id.quick_access_add_site_url);
    // 默认编辑框URL文字
    if (defaultUrl != null) {
      urlEdit.setText(defaultUrl);
    }
    urlEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        if (TextUtils.isEmpty(s)) {
          // Applies the same rule to the URL field, with its own label and divider.
          divider2.setBackgroundColor(context.getResources().getColor(R.color.divider_color_error));
          repeatedToast2.setVisibility(View.VISIBLE);
          repeatedToast2.setText(context.getResources().getText(R.string.quicksite_add_url_empty));
        } else {
          divider2.setBackgroundColor(context.getResources().getColor(R.color.divider_color_input));
          repeatedToast2.setVisibility(View.INVISIBLE);
        }

      }

    });

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);

    String btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    String btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];

    primaryButton.setText(btnText1);
    secondaryButton.setText(btnText2);
    primaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SmartDialog.this.confirmEditListener != null) {
          SmartDialog.this.confirmEditListener.onEditAction(0, new EditText[] {nameEdit, urlEdit},
                  new TextView[] {repeatedToast, repeatedToast2},
                  new View[] {divider, divider2});
        }

      }
    });
    secondaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismissSafely();

      }
    });
  }

  /**
   * File-name form used by types 11, 12 and 19; type 12 passes isReName and type 19 passes
   * isReNameWithFileIcon. path supplies the extension label, the base name for the edit field and
   * the file type that picks the icon and title; items[0] fills the size label.
   */
  private void showFileNameDialog(final String path, final String[] items,
      final String[] options, final boolean isReName, boolean isReNameWithFileIcon) {
    // 标记文件名输入框尚未被点击
    AppSettings.getInstance().setNameEditUntouched(true);

    // The untouched flag above is reset even when this guard returns; it makes the first tap on
    // the name field reselect the whole base name.
    if (options == null || options.length == 0 || items == null
            || items.length == 0) {
      return;
    }

    // Type 12 gives 4, types 11 and 19 give 1; the value is passed to every ActionLogger call in
    // this form.
    final int actionSourceId = isReName ? 4 : 1;

    final String[] value = new String[] {""};

    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_double_btn_one_edit, null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    // Besides closing, a rotation clears the SmartDialogActive setting and logs the event, because
    // dismiss here does not go through dismissInternal, which would otherwise clear it.
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();

          AppSettings changeAppSettings = AppSettings.getInstance();
          if (changeAppSettings.isSmartDialogActive()) {
            changeAppSettings.setSmartDialogActive(false);
          }

          ActionLogger.log(3, 2, actionSourceId);
        }
      }
    }, lp);

    icon = (IconFontTextView) dialogView.findViewById(R.id.dialog_icon);
    title = (TextView) dialogView.findViewById(R.id.dialog_title);
    sizeView = (TypefacedTextView) dialogView.findViewById(R.id.size_num);
    divider = dialogView.findViewById(R.id.divider);
    nameEdit = (EditText) dialogView.findViewById(R.id.name_edit);
    repeatedToast = (TextView) dialogView.findViewById(R.id.repeated_toast);
    postfixView = (TypefacedTextView) dialogView.findViewById(R.id.name_postfix);

    // For "clip.MP4" this gives ".mp4", and the edit field below gets "clip"; the extension has
    // its own label, so the user edits only the base name.
    String postfix = getFileExtension(path);
    postfixView.setText(postfix);

    sizeView.setText(items[0]);
    // With isReNameWithFileIcon the title is the rename text and the type switch below only sets
    // the icon and its colour; otherwise each case also sets a type-specific save title.
    if (isReNameWithFileIcon) {
      title.setText(R.string.menu_text_rename);
    }
    // A null type gets the same generic file icon and title as an unknown type.
    String type = FileUtils.getFileType(path);
    if (type != null) {
      switch (type) {
      case "pic":
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_picture_icon);
          title.setText(R.string.dialog_save_image);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_image_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_picture_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_image_icon));
        }
        break;
      case "video":
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_video_icon);
          title.setText(R.string.dialog_save_video);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_video_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_video_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_video_icon));
        }
        break;
      case "audio":
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_audio_icon);
          title.setText(R.string.dialog_save_audio);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_audio_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_audio_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_audio_icon));
        }
        break;
      case "apk":
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_apk_icon);
          title.setText(R.string.dialog_save_apk);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_apk_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_apk_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_apk_icon));
        }
        break;
      case "zip":
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_zip_icon);
          title.setText(R.string.dialog_save_compressed);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_zip_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_zip_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_zip_icon));
        }
        break;
      case "doc":
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_doc_icon);
          title.setText(R.string.dialog_save_doc);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_doc_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_doc_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_doc_icon));
        }
        break;
      default:
        if (!isReNameWithFileIcon) {
          icon.setText(R.string.iconfont_download_dialog_file_icon);
          title.setText(R.string.dialog_save_file);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
        } else {
          icon.setText(R.string.iconfont_download_dialog_file_icon);
          icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
        }
        break;
      }
    } else {
      if (!isReNameWithFileIcon) {
        icon.setText(R.string.iconfont_download_dialog_file_icon);
        title.setText(R.string.dialog_save_file);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
      } else {
        icon.setText(R.string.iconfont_download_dialog_file_icon);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
      }
    }
    // A path without a dot gives an empty base name; the watcher is attached later, so this
    // initial text causes no error styling.
    nameEdit.setText(getFileBaseName(path));
    // On the first tap after the form opens, the field is reset to the base name and fully
    // selected so typing replaces it; later taps only restore the divider colour and log the tap.
    nameEdit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (AppSettings.getInstance().isNameEditUntouched()) {
          AppSettings.getInstance().setNameEditUntouched(false);
          nameEdit.setText(getFileBaseName(path));
          nameEdit.requestFocus();
          nameEdit.selectAll();
        }

        divider.setBackgroundColor(ContextCompat.getColor(SmartDialog.this.context,
                R.color.divider_color_input));
        ActionLogger.log(3, 10, actionSourceId);
      }
    });
    // Emptying the field shows the error label, greys the extension and shows the file-name hint;
    // any text restores all three.
    nameEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        if (TextUtils.isEmpty(s)) {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_error));
          repeatedToast.setVisibility(View.VISIBLE);
          repeatedToast.setText(context.getResources().getText(R.string.quicksite_add_title_empty));
          postfixView.setTextColor(context.getResources().getColor(R.color.download_file_name_hint_color));
          nameEdit.setHint(R.string.dialog_file_name_hint);
        } else {
          value[0] = s.toString();
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_input));
          repeatedToast.setVisibility(View.INVISIBLE);
          postfixView.setTextColor(context.getResources().getColor(R.color.black));
          if (nameEdit != null) {
            nameEdit.setHint(null);
          }
        }

      }

    });

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);

    String btnText1;
    String btnText2;
    btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];
    primaryButton.setText(btnText1);
    secondaryButton.setText(btnText2);
    // The primary button does not dismiss: the listener receives the edit, the extension label,
    // the error label and the divider, validates the name and closes the dialog itself.
    primaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SmartDialog.this.confirmOneEditListener != null) {
          SmartDialog.this.confirmOneEditListener
              .onOneEditAction(0, nameEdit, postfixView, repeatedToast, divider);
        }
        ActionLogger.log(3, 4, actionSourceId);
      }
    });
    // The secondary button closes the dialog without calling confirmOneEditListener.
    secondaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismissSafely();
        ActionLogger.log(3, 3, actionSourceId);
      }
    });
    // Logged each time the form is built, before it is shown.
    ActionLogger.log(3, 1, actionSourceId);

  }

  /**
   * Two-button alert for types 1 and 7; the right button is primary and the left secondary, and
   * both go through onClick, which dismisses before reporting.
   */
  private void showDoubleButton(final String message, final String[] options, boolean twoButton) {
    // 不能为空
    if (StringUtils.isEmpty(message) || options == null || options.length == 0) {
      return;
    }

    // 开始添加对话框布局
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_double_btn, null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    alertContent = (TextView) dialogView.findViewById(R.id.dialog_doublebtn_alert_content);
    alertContent.setText(message);

    // A message equal to that string resource gets a highlight colour; any other message keeps the
    // layout colour.
    if (message.equals(context.getString(R.string.s_download_hint_mobile))) {
      alertContent.setTextColor(context.getResources().getColor(R.color.add_site_color));
    }

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);

    String btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    String btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];

    primaryButton.setText(btnText1);
    secondaryButton.setText(btnText2);
    primaryButton.setOnClickListener(this);
    secondaryButton.setOnClickListener(this);
  }

  /**
   * Form with one edit field and a text for type 20. editValues must hold at least five entries
   * before showByType, because indices 0 to 4 are read directly.
   */
  private void showEditAndTextDialog(final String[] options) {
    // 不能为空
    if (options == null || options.length == 0) {
      return;
    }
    // 开始添加对话框布局
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_double_btn_edit_and_text, null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    title = (TextView) dialogView.findViewById(R.id.dialog_title);

    // 提示错误信息
    repeatedToast = (TextView) dialogView.findViewById(R.id.repeated_toast);
    // 分割线
    divider = dialogView.findViewById(R.id.divider);
    editTitle = (TextView) dialogView.findViewById(R.id.dialog_edit_title);
    editText = (EditText) dialogView.findViewById(R.id.dialog_edit_text);
    editContent = (TextView) dialogView.findViewById(R.id.dialog_textview_text);
    editText.setText(editValues[0]);
    // Focusing the field selects its whole text, so typing replaces the initial value.
    editText.setSelectAllOnFocus(true);

    title.setText(editValues[1]);
    editTitle.setText(editValues[2]);
    editContent.setText(editValues[3]);
    repeatedToast.setText(editValues[4]);

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The helper label stays visible either way: empty text switches it to the error colour
        // and the empty-name message, and non-empty text restores editValues[4] in the normal
        // colour.
        if (TextUtils.isEmpty(s)) {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.bookmark_export_name_error));
          repeatedToast.setVisibility(View.VISIBLE);
          repeatedToast.setTextColor(ContextCompat.getColor(context, R.color.bookmark_export_name_error));
          repeatedToast.setText(context.getResources().getText(R.string.quicksite_add_title_empty));
        } else {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.bookmark_export_name_normal));
          repeatedToast.setTextColor(ContextCompat.getColor(context, R.color.bookmark_export_name_normal));
          repeatedToast.setText(editValues[4]);
          repeatedToast.setVisibility(View.VISIBLE);
        }

      }

    });

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);

    String btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    String btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];

    primaryButton.setText(btnText1);
    secondaryButton.setText(btnText2);
    primaryButton.setBackgroundResource(R.drawable.dialog_btn_right_selector);
    // The primary button keeps the dialog open and passes single-element arrays holding the edit,
    // the label and the divider.
    primaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SmartDialog.this.confirmEditListener != null) {
          SmartDialog.this.confirmEditListener
              .onEditAction(0, new EditText[] {editText}, new TextView[] {repeatedToast}, new View[] {divider});
        }

      }
    });
    // Reports 1 with null arrays, then closes the dialog.
    secondaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SmartDialog.this.confirmEditListener.onEditAction(1, null, null, null);
        dismissSafely();

      }
    });
  }

  /**
   * Download form for type 2. The primary and secondary buttons report 0 and 1 without closing,
   * the close icon closes and reports 6, and a rotation closes and reports 5. Only video and audio
   * get their own icon and title; every other type, and a null type, uses the generic file look.
   */
  private void showThreeButtonEdit(final String path, final String[] items,
      final String[] options, boolean threeButton) {

    if (options == null || options.length == 0 || items == null
            || items.length == 0) {
      return;
    }

    // 标记文件名输入框尚未被点击
    AppSettings.getInstance().setNameEditUntouched(true);

    // 开始添加对话框布局
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_three_btn_one_edit,
            null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    // On rotation it closes first, then notifies the listener with 5 and the current views, then
    // logs.
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
          if (SmartDialog.this.confirmOneEditListener != null) {
            SmartDialog.this.confirmOneEditListener
                .onOneEditAction(5, nameEdit, postfixView, repeatedToast,
                    divider);
          }
          ActionLogger.log(4, 2, 4);
        }
      }
    }, lp);

    icon = (IconFontTextView) dialogView.findViewById(R.id.dialog_icon);
    closeIcon = (IconFontTextView) dialogView.findViewById(R.id.close_icon);
    title = (TextView) dialogView.findViewById(R.id.dialog_title);
    sizeView = (TypefacedTextView) dialogView
            .findViewById(R.id.size_num);
    divider = dialogView.findViewById(R.id.divider);
    nameEdit = (EditText) dialogView.findViewById(R.id.name_edit);
    repeatedToast = (TextView) dialogView.findViewById(R.id.repeated_toast);
    postfixView = (TypefacedTextView) dialogView.findViewById(R.id.name_postfix);

    String postfix = getFileExtension(path);
    postfixView.setText(postfix);

    sizeView.setText(items[0]);
    String type = FileUtils.getFileType(path);
    if (type != null) {
      switch (type) {
      case "video":
        icon.setText(R.string.iconfont_download_dialog_video_icon);
        title.setText(R.string.dialog_save_video);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_video_icon));
        break;
      case "audio":
        icon.setText(R.string.iconfont_download_dialog_audio_icon);
        title.setText(R.string.dialog_save_audio);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_audio_icon));
        break;
      default:
        icon.setText(R.string.iconfont_download_dialog_file_icon);
        title.setText(R.string.dialog_save_file);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
        break;
      }
    } else {
      icon.setText(R.string.iconfont_download_dialog_file_icon);
      title.setText(R.string.dialog_save_file);
      icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
    }
    nameEdit.setText(getFileBaseName(path));
    // Same first-tap rule as the file-name form: the first tap after opening reselects the whole
    // base name.
    nameEdit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (AppSettings.getInstance().isNameEditUntouched()) {
          AppSettings.getInstance().setNameEditUntouched(false);
          nameEdit.setText(getFileBaseName(path));
          nameEdit.requestFocus();
          nameEdit.selectAll();
        }
        divider.setBackgroundColor(ContextCompat.getColor(context,
                R.color.divider_color_input));
        ActionLogger.log(4, 10, 4);
      }
    });
    nameEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        if (TextUtils.isEmpty(s)) {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_error));
          repeatedToast.setVisibility(View.VISIBLE);
          repeatedToast.setText(context.getResources().getText(
              R.string.quicksite_add_title_empty));
          postfixView.setTextColor(context.getResources().getColor(
              R.color.download_file_name_hint_color));
          nameEdit.setHint(R.string.dialog_file_name_hint);
        } else {
          divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_input));
          repeatedToast.setVisibility(View.INVISIBLE);
          postfixView.setTextColor(context.getResources().getColor(R.color.black));
          nameEdit.setHint(null);
        }

      }

    });

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);

    String btnText1;
    String btnText2;

    btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
    btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];
    primaryButton.setText(btnText1);
    secondaryButton.setText(btnText2);
    primaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SmartDialog.this.confirmOneEditListener != null) {
          SmartDialog.this.confirmOneEditListener
              .onOneEditAction(PRIMARY, nameEdit, postfixView, repeatedToast,
                  divider);
        }
        ActionLogger.log(4, 4, 4);
      }
    });
    secondaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SmartDialog.this.confirmOneEditListener != null) {
          SmartDialog.this.confirmOneEditListener
              .onOneEditAction(SECONDARY, nameEdit, postfixView, repeatedToast,
                  divider);
        }

        ActionLogger.log(4, 7, 4);
      }
    });

    // Closes before the callback, so the listener receiving 6 finds the dialog already dismissed.
    closeIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismissSafely();
        if (SmartDialog.this.confirmOneEditListener != null) {
          SmartDialog.this.confirmOneEditListener
              .onOneEditAction(6, nameEdit, postfixView, repeatedToast,
                  divider);
        }

        ActionLogger.log(4, 3, 4);
      }
    });
    ActionLogger.log(4, 1, 4);

  }

  /**
   * Checkbox dialog for types 3 and 6: one checkbox per item, up to six, and two or three buttons.
   * With null items or more than six items no layout is inflated. Checkbox changes reach
   * checkedStates through onCheckedChanged, and the buttons go through onClick.
   */
  private void showChoiceDialog(final String title, final String[] items,
      final String[] options, boolean twoButton) {
    multiChoiceEnabled = true; // 表示是多选对话框
    // 不能为空
    if (StringUtils.isEmpty(title) || options == null || options.length == 0) {
      return;
    }

    if (items != null && items.length >= 0 && items.length <= 6) {

      final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.kui_choice_dialog, null);
      this.setContentView(dialogView);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
      dialogView.addView(new View(context) {
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);
          if (newConfig.orientation != orientation) {
            SmartDialog.this.dismiss();
          }
        }
      }, lp);

      alertContent = (TextView) dialogView.findViewById(R.id.choice_dialog_alert_content);
      alertContent.setText(title);
      alertContent.setTypeface(Typeface.DEFAULT_BOLD);

      topDivider = (ImageView) dialogView.findViewById(R.id.choice_dialog_top_divider);

      checkBox1 = (CheckBox) dialogView.findViewById(R.id.checkbox1);
      checkBox2 = (CheckBox) dialogView.findViewById(R.id.checkbox2);
      checkBox3 = (CheckBox) dialogView.findViewById(R.id.checkbox3);
      checkBox4 = (CheckBox) dialogView.findViewById(R.id.checkbox4);
      checkBox5 = (CheckBox) dialogView.findViewById(R.id.checkbox5);
      checkBox6 = (CheckBox) dialogView.findViewById(R.id.checkbox6);

      checkBox1.setOnCheckedChangeListener(this);
      checkBox2.setOnCheckedChangeListener(this);
      checkBox3.setOnCheckedChangeListener(this);
      checkBox4.setOnCheckedChangeListener(this);
      checkBox5.setOnCheckedChangeListener(this);
      checkBox6.setOnCheckedChangeListener(this);
      // Each case labels the first n checkboxes and hides the rest; with zero items all six are
      // hidden. With three items, checkbox1 to checkbox3 are labelled and checkbox4 to checkbox6
      // are hidden.
      switch (items.length) {
      case 0:
        checkBox1.setVisibility(View.GONE);
        checkBox2.setVisibility(View.GONE);
        checkBox3.setVisibility(View.GONE);
        checkBox4.setVisibility(View.GONE);
        checkBox5.setVisibility(View.GONE);
        checkBox6.setVisibility(View.GONE);
        break;
      case 1:
        checkBox1.setText(items[0]);
        checkBox2.setVisibility(View.GONE);
        checkBox3.setVisibility(View.GONE);
        checkBox4.setVisibility(View.GONE);
        checkBox5.setVisibility(View.GONE);
        checkBox6.setVisibility(View.GONE);
        // A single item also hides the top divider.
        topDivider.setVisibility(View.GONE);
        break;
      case 2:
        checkBox1.setText(items[0]);
        checkBox2.setText(items[1]);
        checkBox3.setVisibility(View.GONE);
        checkBox4.setVisibility(View.GONE);
        checkBox5.setVisibility(View.GONE);
        checkBox6.setVisibility(View.GONE);
        break;
      case 3:
        checkBox1.setText(items[0]);
        checkBox2.setText(items[1]);
        checkBox3.setText(items[2]);
        checkBox4.setVisibility(View.GONE);
        checkBox5.setVisibility(View.GONE);
        checkBox6.setVisibility(View.GONE);
        break;
      case 4:
        checkBox1.setText(items[0]);
        checkBox2.setText(items[1]);
        checkBox3.setText(items[2]);
        checkBox4.setText(items[3]);
        checkBox5.setVisibility(View.GONE);
        checkBox6.setVisibility(View.GONE);
        break;
      case 5:
        checkBox1.setText(items[0]);
        checkBox2.setText(items[1]);
        checkBox3.setText(items[2]);
        checkBox4.setText(items[3]);
        checkBox5.setText(items[4]);
        checkBox6.setVisibility(View.GONE);
        break;
      case 6:
        checkBox1.setText(items[0]);
        checkBox2.setText(items[1]);
        checkBox3.setText(items[2]);
        checkBox4.setText(items[3]);
        checkBox5.setText(items[4]);
        checkBox6.setText(items[5]);
        break;
      default:
        break;
      }

      primaryButton = (Button) dialogView.findViewById(R.id.choice_dialog_right);
      secondaryButton = (Button) dialogView.findViewById(R.id.choice_dialog_middle);
      tertiaryButton = (Button) dialogView.findViewById(R.id.choice_dialog_left);

      // 设置都加粗
      primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
      secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);
      tertiaryButton.setTypeface(Typeface.DEFAULT_BOLD);
      choiceDivider = (ImageView) dialogView.findViewById(R.id.choice_dialog_divider);

      primaryButton.setOnClickListener(this);
      secondaryButton.setOnClickListener(this);
      tertiaryButton.setOnClickListener(this);

      String btnText1;
      String btnText2;
      String btnText3;
      // Buttons fill from the left. With two options, options[0] goes to the left (tertiary)
      // button and options[1] to the right (primary) one, and the middle button and its divider
      // are hidden. For {"Delete", "Cancel"}, Delete reports TERTIARY and Cancel reports PRIMARY.
      // Other lengths keep the layout's labels.
      if (options.length == 2) {
        btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
        btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];
        choiceDivider.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        tertiaryButton.setText(btnText1);
        primaryButton.setText(btnText2);
      } else if (options.length == 3) {
        btnText1 = StringUtils.isEmpty(options[0]) ? okText : options[0];
        btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];
        btnText3 = StringUtils.isEmpty(options[2]) ? ignoreText : options[2];
        tertiaryButton.setText(btnText1);
        secondaryButton.setText(btnText2);
        primaryButton.setText(btnText3);
      }
    }

  }

  /**
   * primaryButton is set only once a show method has built a layout that has one, so call this
   * afterwards.
   */
  public void setPrimaryButtonEnabled(final boolean enabled) {
    primaryButton.setEnabled(enabled);
  }

  /**
   * Same precondition as setPrimaryButtonEnabled: a layout with a primary button must already
   * exist.
   */
  public boolean isPrimaryButtonEnabled() {
    return primaryButton.isEnabled();
  }

  /**
   * When the window width is negative (match or wrap), caps it to the shorter screen side minus 20
   * dp. For 1080 by 1920 px at density 3: 1080 px is 360 dp, minus 20 gives 340 dp, and 340 * 3 +
   * 0.5 = 1020.5, stored as 1020 px. An explicit width, such as the one from setBottomFullWidth,
   * is kept.
   */
  private void applyMaxWidth() {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    if (lp.width < 0) {
      float density = getContext().getResources().getDisplayMetrics().density;
      int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels;
      int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels;
      // Using the shorter side gives the same width in portrait and landscape.
      if (maxWidth > maxHeight) {
        maxWidth = maxHeight;
      }
      float maxWidthDp = maxWidth / density;

      maxWidthDp = maxWidthDp - 20;
      maxWidth = (int) (maxWidthDp * density + 0.5f);
      lp.width = maxWidth;
      getWindow().setAttributes(lp);
    }
  }

  private LayoutInflater inflater;

  /**
   * 带标题的单选列表对话框
   */
  private SmartDialog showChoiceWithTitle() {
    // Only the list is wired here. Its rows come from the adapter that showByType attaches
    // afterwards, and row clicks go to onItemClick.
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_choice_with_title,
            null);
    this.setContentView(dialogView);
    // Zero-size FrameLayout params centred in the root, so the helper view takes no space.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            0, 0, Gravity.CENTER);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    choiceList = (ListView) dialogView.findViewById(R.id.dialog_choice_list);
    choiceList.setOnItemClickListener(this);
    choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选模式

    title = (TextView) dialogView.findViewById(R.id.dialog_title);

    return this;
  }

  /**
   * Search-engine list for type 15; the helper view is added with default layout params, and no
   * title view is looked up.
   */
  private SmartDialog showChoiceSearchEngine() {
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_choice_without_title_search_engine, null);
    this.setContentView(dialogView);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    });
    choiceList = (ListView) dialogView.findViewById(R.id.dialog_choice_list);
    choiceList.setOnItemClickListener(this);
    choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选模式
    return this;
  }

  /**
   * 带标题的单选列表对话框
   */
  private SmartDialog showChoiceWithTitleAlt() {
    // Same layout and wiring as showChoiceWithTitle, reached through type 8.
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_choice_with_title,
            null);
    this.setContentView(dialogView);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            0, 0, Gravity.CENTER);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);
    choiceList = (ListView) dialogView.findViewById(R.id.dialog_choice_list);
    choiceList.setOnItemClickListener(this);
    choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选模式

    title = (TextView) dialogView.findViewById(R.id.dialog_title);

    return this;
  }

  /**
   * 紧凑布局的单选列表对话框
   *
   * @return SmartDialog
   */
  private SmartDialog showChoiceWithTitleSmall() {
    // Compact list for type 14, placed at the top right by setTopRightGravity before this runs.
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.dialog_choice_with_title_small,
            null);
    this.setContentView(dialogView);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            0, 0, Gravity.CENTER);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    choiceList = (ListView) dialogView.findViewById(R.id.dialog_choice_list);
    choiceList.setOnItemClickListener(this);
    choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选模式

    return this;
  }

  /**
   * Shows a title above two empty fields whose hints are s1 and s2; any null argument returns
   * before inflating. options is only checked for null, and the button labels come from the
   * layout.
   */
  public void buildConfirmDialog(final String title, final String s1,
      final String s2, final String[] options) {
    // 不能为空
    if (title == null || s1 == null || s2 == null || options == null) {
      return;
    }

    // 开始添加对话框布局
    final ViewGroup dialogView = (ViewGroup) inflater.inflate(
            R.layout.confirm_dialog, null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    alertContent = (TextView) dialogView.findViewById(R.id.dialog_confirm_alert_content);
    nameEdit = (EditText) dialogView.findViewById(R.id.edittext1);
    urlEdit = (EditText) dialogView.findViewById(R.id.edittext2);
    // Here the primary button is the left view and the secondary the right, the reverse of the
    // two-button alerts.
    primaryButton = (Button) dialogView.findViewById(R.id.dialog_confirm_left);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_confirm_right);

    alertContent.setText(title);
    nameEdit.setHint(s1);
    urlEdit.setHint(s2);

    primaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Dismisses first; the field views still hold their text afterwards, so the reads below
        // get what was typed, which may be empty.
        dismissSafely();
        String str1 = nameEdit.getText().toString();
        String str2 = urlEdit.getText().toString();

        if (str1 != null && str2 != null) {
          SmartDialog.this.confirmDialogListener.onConfirmAction(0, str1, str2);
        }
      }
    });
    secondaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismissSafely();
      }
    });

  }

  /**
   * Shows only when the context is an Activity that is not finishing; with any other context the
   * dialog never shows. A RuntimeException from show is swallowed, so a failed show leaves the
   * dialog hidden without reporting an error.
   */
  public void showSafely() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        try {
          // 仅在未结束的 Activity 上显示
          if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
              return;
            }
          } else {
            return;
          }
          SmartDialog.this.show();

        } catch (RuntimeException e) {
        }
      }
    };

    // On one device model the show is posted 100 ms later on handler instead of running at once.
    if (Build.MODEL.equals("HUAWEI C8950D")) {
      // 该机型延时 100ms 显示
      handler.postDelayed(runnable, 100);
    } else {
      runnable.run();
    }
  }

  /**
   * With an Activity context it dismisses only when the Activity is not finishing, on every SDK
   * level; any other context is dismissed unconditionally. onClick calls this before reporting, so
   * the window is already closed when listeners run.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public void dismissSafely() {
    if (context != null && context instanceof Activity) {
      Activity activity = (Activity) context;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        if (!activity.isFinishing()) {
          dismissInternal();
        }
      } else {
        if (!activity.isFinishing()) {
          dismissInternal();
        }
      }
    } else {
      dismissInternal();
    }
  }

  /**
   * Hides the soft keyboard for nameEdit through the browser controller when one exists,
   * dismisses, then clears the SmartDialogActive setting. An IllegalArgumentException from these
   * steps is printed and swallowed, and in that case the flag is not cleared.
   */
  private void dismissInternal() {
    try {
      if (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null) {
        BrowserActivity.getInstance().getController().hideSoftInput(nameEdit);
      }
      dismiss();

      AppSettings changeAppSettings = AppSettings.getInstance();
      if (changeAppSettings.isSmartDialogActive()) {
        changeAppSettings.setSmartDialogActive(false);
      }
    } catch (java.lang.IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * Must be set before checkboxes change for updatePrimaryEnabled to act.
   */
  public void setAutoClose(boolean close) {
    autoClose = close;
  }

  private boolean pendingOperateFlag;

  /**
   * File path of the latest download-complete panel, read by handler when the timed dismiss fires.
   */
  private String pendingPath;

  /**
   * One slot per checkbox, with index 0 for checkbox1. onCheckedChanged updates it, and it is
   * shared by every dialog this instance builds, so states carry over if showByType runs again.
   */
  private boolean[] checkedStates = {false, false, false, false, false, false};

  /**
   * super cancels the dialog when it is cancelable. Each of the three listeners that is set is
   * then told BACK_PRESSED; the one-edit listener receives null for every view, so it must not use
   * them for this code.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();

    if (dialogListener != null) {
      dialogListener.onDialogAction(BACK_PRESSED, checkedStates);
    }
    if (confirmOneEditListener != null) {
      SmartDialog.this.confirmOneEditListener
          .onOneEditAction(BACK_PRESSED, null, null, null, null);
    }
    if (buttonListener != null) {
      SmartDialog.this.buttonListener.onButtonClicked(BACK_PRESSED);
    }
  }

  /**
   * Handles the buttons wired with setOnClickListener(this): it dismisses first, then maps the
   * clicked view to PRIMARY, SECONDARY or TERTIARY by comparing it with the fields of the last
   * built layout. Buttons that have their own anonymous listeners never reach here.
   */
  @Override
  public void onClick(final View v) {
    dismissSafely();

    if (v == primaryButton) {
      if (dialogListener != null) {
        dialogListener.onDialogAction(PRIMARY, checkedStates);
      }
    } else if (v == secondaryButton) {
      if (dialogListener != null) {
        dialogListener.onDialogAction(SECONDARY, checkedStates);
      }
    } else if (v == tertiaryButton) {
      if (dialogListener != null) {
        dialogListener.onDialogAction(TERTIARY, checkedStates);
      }
    } else if (v == submitButton) {
      if (textSetListener != null) {
        String txt = editText.getText().toString();
        textSetListener.onTextSet(txt);
      }
    }
  }

  /**
   * Set only by the single-choice list layouts and null for the others, which is how showByType
   * decides whether to attach an adapter.
   */
  private ListView choiceList;
  private TextView alertContent;

  /**
   * The six checkboxes of the choice dialog; the download-complete panel reuses only checkBox1.
   */
  private CheckBox checkBox1;

  private CheckBox checkBox2;

  private CheckBox checkBox3;

  private CheckBox checkBox4;

  private CheckBox checkBox5;

  private CheckBox checkBox6;

  /**
   * Label next to checkBox1 in the download-complete panel; tapping it toggles the box.
   */
  private TextView checkBoxText;

  /**
   * Reassigned by each show method; onClick and the enable helpers use the buttons of the layout
   * built last.
   */
  private Button primaryButton;

  private Button secondaryButton;

  private Button tertiaryButton;

  private ImageView choiceDivider;

  /**
   * Set this before the confirm form's primary button is tapped, because that handler calls the
   * listener directly.
   */
  public void setConfirmDialogListener(final ConfirmDialogListener listener) {
    this.confirmDialogListener = listener;
  }

  public void setConfirmEditDialogListener(
      final ConfirmEditDialogListener listener) {
    this.confirmEditListener = listener;
  }

  /**
   * Receives events from the file-name and three-button forms, and the back key.
   */
  public void setConfirmOneEditDialogListener(
      final ConfirmOneEditDialogListener listener) {
    this.confirmOneEditListener = listener;
  }

  /**
   * Receives events from onClick and onBackPressed.
   */
  public void setDialogListener(final KSmartDialogListener listener) {
    dialogListener = listener;
  }

  /**
   * Receives download-complete events, including the timed dismiss.
   */
  public void setBlackDialogListener(final KSmartBlackDialogListener listener) {
    blackDialogListener = listener;
  }

  /**
   * Used only by onBackPressed.
   */
  public void setButtonListener(KSmartDialogButtonListener listener) {
    this.buttonListener = listener;
  }

  /**
   * 黑色对话框，5秒后自动消失
   *
   * @param filePath
   * @param strings
   * @param options
   */
  private void showBlackDialog(final String filePath, final String[] strings,
      final String[] options) {

    // Needs a non-empty path and at least one option. options[1] gives the left label, while the
    // right label is the type's action text, not an option.
    if (StringUtils.isEmpty(filePath) || options == null || options.length == 0) {
      return;
    }

    final ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_double_btn_black,
            null);
    this.setContentView(dialogView);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
    // A rotation reports 5 before the dialog closes.
    dialogView.addView(new View(context) {
      @Override
      protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
          if (SmartDialog.this.blackDialogListener != null) {
            SmartDialog.this.blackDialogListener
                .onBlackDialogAction(5, filePath, checkedStates);
          }
          SmartDialog.this.dismiss();
        }
      }
    }, lp);

    // The timer starts when the layout is built, not when it is shown. After five seconds a dialog
    // that is still showing closes and reports AUTO_DISMISS with pendingPath, and calling
    // scheduleDismiss again restarts the countdown.
    scheduleDismiss(AUTO_DISMISS_DELAY);
    pendingPath = filePath;

    icon = (IconFontTextView) dialogView.findViewById(R.id.dialog_icon);
    alertContent = (TextView) dialogView.findViewById(R.id.dialog_doublebtn_alert_content);

    // The action text depends on the file type: view for pictures, play for video and audio,
    // install for apk, open for everything else. It appears in the message and is also the primary
    // button label.
    String action = "";
    String type = FileUtils.getFileType(filePath);
    if (type != null) {
      switch (type) {
      case "pic":
        icon.setText(R.string.iconfont_download_dialog_picture_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_view);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_image_icon));
        break;
      case "video":
        icon.setText(R.string.iconfont_download_dialog_video_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_play);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_video_icon));
        break;
      case "audio":
        icon.setText(R.string.iconfont_download_dialog_audio_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_play);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_audio_icon));
        break;
      case "apk":
        icon.setText(R.string.iconfont_download_dialog_apk_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_install);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_apk_icon));
        break;
      case "zip":
        icon.setText(R.string.iconfont_download_dialog_zip_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_open);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_zip_icon));
        break;
      case "doc":
        icon.setText(R.string.iconfont_download_dialog_doc_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_open);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_doc_icon));
        break;
      default:
        icon.setText(R.string.iconfont_download_dialog_file_icon);
        action = context.getString(R.string.dl_complete_dialog_btn_open);
        icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));
        break;
      }
    } else {
      icon.setText(R.string.iconfont_download_dialog_file_icon);
      action = context.getString(R.string.dl_complete_dialog_btn_open);
      icon.setTextColor(context.getResources().getColor(R.color.dialog_file_icon));

    }
    // The format takes the path first and the action text second.
    String message = String.format(context
            .getString(R.string.dl_complete_dialog_info), filePath, action);
    alertContent.setText(message);

    checkBoxText = (TextView) dialogView.findViewById(R.id.checkbox_text_view);
    checkBox1 = (CheckBox) dialogView.findViewById(R.id.checkbox1);
    checkBox1.setOnCheckedChangeListener(this);
    // A null strings array hides the checkbox and its label; otherwise strings[0] becomes the
    // label.
    if (strings == null) {
      checkBox1.setVisibility(View.GONE);
      checkBoxText.setVisibility(View.GONE);
    } else {
      checkBox1.setVisibility(View.VISIBLE);
      checkBoxText.setVisibility(View.VISIBLE);
      checkBoxText.setText(strings[0]);
    }

    checkBoxText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        checkBox1.setChecked(!checkBox1.isChecked());
      }
    });

    primaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_right);
    secondaryButton = (Button) dialogView.findViewById(R.id.dialog_doublebtn_left);

    // 设置都加粗
    primaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    secondaryButton.setTypeface(Typeface.DEFAULT_BOLD);
    String btnText2 = StringUtils.isEmpty(options[1]) ? cancelText : options[1];
    primaryButton.setText(action);
    secondaryButton.setText(btnText2);
    // Neither button closes the panel; the listener closes it, or the timer does.
    primaryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SmartDialog.this.blackDialogListener != null) {
          SmartDialog.this.blackDialogListener
              .onBlackDialogAction(0, filePath, checkedStates);
        }
      }
    });
    secondaryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (SmartDialog.this.blackDialogListener != null) {
          SmartDialog.this.blackDialogListener
              .onBlackDialogAction(1, filePath, checkedStates);
        }
      }
    });

  }

  /**
   * Loads the fallback labels from the context's resources once, in the constructor.
   */
  private void updateButtonLabels(final Context context) {
    Resources res = context.getResources();
    okText = res.getString(R.string.s_dialog_ok);
    cancelText = res.getString(R.string.s_dialog_cancel);
    ignoreText = res.getString(R.string.s_dialog_ignore);
  }

  private CharSequence[] items;

  /**
   * Rows for the list layouts; set them before showByType, which builds the adapter from them.
   * onItemClick also checks positions against this array.
   */
  public void setItems(CharSequence[] items) {
    this.items = items;
  }

  /**
   * Set this before a list row can be clicked, because onItemClick reports to it directly.
   */
  public void setItemSelectedListener(KSmartDialogItemSelectedListener listener) {
    itemSelectedListener = listener;
  }

  /**
   * Returns the part from the last dot onward, lowercased and including the dot.
   * "Report.Final.PDF" gives ".pdf"; a name without a dot, or an empty name, gives the empty
   * string.
   */
  private String getFileExtension(String fileName) {

    String extension = "";

    if (TextUtils.isEmpty(fileName)) {

      return extension;

    }

    int index = fileName.lastIndexOf(".");

    if (index >= 0) {

      extension = fileName.substring(index);

      extension = extension.toLowerCase();
    }

    return extension;

  }

  /**
   * Returns everything before the last dot. "Report.Final.PDF" gives "Report.Final"; a name
   * without a dot gives the empty string, not the whole name.
   */
  private String getFileBaseName(String fileName) {

    String baseName = "";

    if (TextUtils.isEmpty(fileName)) {

      return baseName;

    }
    int index = fileName.lastIndexOf(".");

    if (index >= 0) {

      baseName = fileName.substring(0, index);

    }

    return baseName;
  }

  /**
   * Removes any pending message 0 before queueing a new one, so at most one timed dismiss is
   * pending and the delay restarts from now.
   */
  public void scheduleDismiss(long delayMillis) {
    handler.removeMessages(0);
    handler.sendEmptyMessageDelayed(0, delayMillis);
  }

  /**
   * Returning false keeps the search key from starting a search while the dialog is open.
   */
  @Override
  public boolean onSearchRequested() {
    return false;
  }

  /**
   * A position inside items marks the adapter row and the list check, then is reported; any click,
   * valid or not, then closes the dialog.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int whichItem,
      long id) {
    if (whichItem >= 0 && items != null && whichItem < items.length) {
      if (adapter != null) {
        adapter.setSelectedItem(whichItem);
      }
      choiceList.setItemChecked(whichItem, true);
      SmartDialog.this.itemSelectedListener.onItemSelected(whichItem);
    }
    dismissSafely();
  }

  /**
   * Maps the checkbox id to its slot in checkedStates; any other id changes nothing. Only checkbox
   * dialogs, flagged by multiChoiceEnabled, recompute the primary button here.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
    case R.id.checkbox1:
      checkedStates[0] = isChecked;
      break;
    case R.id.checkbox2:
      checkedStates[1] = isChecked;
      break;
    case R.id.checkbox3:
      checkedStates[2] = isChecked;
      break;
    case R.id.checkbox4:
      checkedStates[3] = isChecked;
      break;
    case R.id.checkbox5:
      checkedStates[4] = isChecked;
      break;
    case R.id.checkbox6:
      checkedStates[5] = isChecked;
      break;
    default:
      break;
    }

    if (multiChoiceEnabled) {
      updatePrimaryEnabled(checkedStates);
    }

  }

  /**
   * Pushes saved states into the checkboxes by index, so the array holds at most six entries.
   * setChecked fires onCheckedChanged for each box whose state changes, which keeps checkedStates
   * in step. The choice dialog must already be built, since it assigns the checkbox fields. A null
   * or empty array does nothing.
   */
  public void applyCheckedStates(boolean[] checkedStates, boolean updatePrimaryBtnEnabled) {
    if (checkedStates == null || checkedStates.length == 0) {
      return;
    }

    // update UI
    CheckBox[] checkBoxes = new CheckBox[] {checkBox1, checkBox2, checkBox3, checkBox4,
        checkBox5, checkBox6};

    for (int i = 0; i < checkedStates.length; i++) {
      checkBoxes[i].setChecked(checkedStates[i]);
    }

    // The explicit recompute also covers dialogs where multiChoiceEnabled is false, since
    // onCheckedChanged skips it there.
    if (updatePrimaryBtnEnabled) {
      updatePrimaryEnabled(checkedStates);
    }
  }

  /**
   * Acts only when autoClose is on. The first true entry enables the primary button and returns;
   * if none is true, the button is disabled when it is currently enabled. {false, true, false,
   * false, false, false} enables it, and all false disables it.
   */
  public void updatePrimaryEnabled(final boolean[] checkedStates) {
    if (autoClose) {
      // 有任一项选中时启用主按钮
      for (int i = 0; i < checkedStates.length; i++) {
        if (checkedStates[i]) {
          setPrimaryButtonEnabled(true);
          return;
        }
      }
      if (isPrimaryButtonEnabled()) {
        setPrimaryButtonEnabled(false);
      }
    }
  }
}
