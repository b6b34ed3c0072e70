/*
 * Builds several kinds of dialog on one Dialog instance. Each create method sets a layout, sizes
 * the window through Util.setDialogParams with a factor of 0.8, and wires click handlers that
 * report the choice to a caller-supplied listener and then dismiss. Each returns this, so a caller
 * can chain show(). The dialogs cover editing text, confirming shown text, choosing a photo
 * source, choosing an object operation, picking from a string list, and picking a location period,
 * level or mode through radio buttons. Only the edit dialog sets etContent, which getEditText
 * returns.
 */
package com.talnelio.watch.child.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.adapter.MyArrayAdapter;
import com.talnelio.watch.child.utils.Util;

public class EditDialog extends Dialog {

    /**
     * Set only by createEditDialog; stays null for every other dialog type.
     */
    private EditTextCleanable etContent;
    /**
     * Operation ids passed to OnOperateChooseListener by the object manager dialog.
     */
    public static final int ID_EDIT = 0;
    public static final int ID_DELETE = 1;
    public static final int ID_RESET_FACTORY = 2;

    /**
     * Source ids passed to OnSetPhotoListener: tv_local gives FROM_LOCAL and tv_photo gives
     * FROM_PHOTO.
     */
    public static final int FROM_LOCAL = 0;
    public static final int FROM_PHOTO = 1;


    public interface OnOperateChooseListener {
        void onOperateChoose(int operationId);
    }
    public interface OnSetPhotoListener {
        void onSetPhoto(int from);
    }
    /**
     * The edit dialog calls only okClick. The show dialog calls okClick on OK and cancelClick on
     * cancel.
     */
    public interface OnOKClickListener {
        void okClick(String content);
        void cancelClick();
    }
    public EditDialog(Context context) {
        super(context, R.style.EditDialog);
    }

    /**
     * Use one create method per instance: each replaces the content view, so a second call
     * discards the first layout and its handlers.
     */
    public EditDialog createEditDialog(String title, String content, int
            inputType, final OnOKClickListener okClickListener) {
        setContentView(R.layout.dialog_edit_text);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);

        etContent = (EditTextCleanable) findViewById(R.id.et_content);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        // The shown title is the text_edit string followed by the given title.
        tvTitle.setText(getContext().getString(R.string.text_edit) + title);
        etContent.setText(content);
        etContent.setInputType(inputType);
        // Puts the cursor after the existing text; content must be non-null because its length is
        // read.
        etContent.setSelection(content.length());
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel here only dismisses; the listener's cancelClick is not called in this
                // dialog.
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the field's current text, which may be empty, before dismissing.
                okClickListener.okClick(etContent.getText().toString());
                dismiss();
            }
        });

        return this;
    }

    public EditDialog createShowDialog(String title, final String content, final
    OnOKClickListener listener) {
        setContentView(R.layout.dialog_show_text);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(content);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the edit dialog, cancel here notifies the listener through cancelClick.
                listener.cancelClick();
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK hands back the same content string that was shown.
                listener.okClick(content);
                dismiss();
            }
        });

        return this;

    }

    /**
     * Both options report a fixed source id and then dismiss; only these two views get handlers
     * here.
     */
    public EditDialog createSetPhotoDialog(final OnSetPhotoListener onSetPhotoListener) {
        setContentView(R.layout.dialog_choose_picture);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);
        findViewById(R.id.tv_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetPhotoListener.onSetPhoto(FROM_LOCAL);
                dismiss();
            }
        });
        findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetPhotoListener.onSetPhoto(FROM_PHOTO);
                dismiss();
            }
        });
        return this;
    }

    public EditDialog createObjectManagerDialog(final OnOperateChooseListener onOperateChooseListener) {
        setContentView(R.layout.dialog_object_manager);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);
        // One shared listener serves all three options and tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                int operationId;
                // Maps the tapped view to an operation id. Any other view falls back to ID_EDIT,
                // though only these three views get this listener.
                if (id == R.id.tv_edit) {
                    operationId = ID_EDIT;
                } else if (id == R.id.tv_delete) {
                    operationId = ID_DELETE;
                } else if (id == R.id.tv_reset_factory_title) {
                    operationId = ID_RESET_FACTORY;
                } else {
                    operationId = ID_EDIT;
                }
                // The listener runs before dismiss, while the dialog is still showing.
                onOperateChooseListener.onOperateChoose(operationId);
                dismiss();
            }
        };
        findViewById(R.id.tv_edit).setOnClickListener(onClickListener);
        findViewById(R.id.tv_delete).setOnClickListener(onClickListener);
        findViewById(R.id.tv_reset_factory_title).setOnClickListener(onClickListener);
        return this;
    }

    public interface MyItemClickListener {
        void onItemClick(int position);
    }

    public EditDialog createListDialog(String[] array, final MyItemClickListener myItemClickListener) {
        setContentView(R.layout.dialog_choose_relation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Rows are supplied by MyArrayAdapter, and the listener receives the tapped row's
        // position.
        MyArrayAdapter adapter = new MyArrayAdapter(getContext(), array);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        // Each tap reports the position and closes the dialog, so only one item can be chosen per
        // showing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myItemClickListener.onItemClick(position);
                dismiss();
            }
        });
        return this;
    }

    public interface OnLocPeriodChangeListener {
        void onLocIntervalChange(int period);
    }

    public EditDialog createLocPeriodDialog(int period, final OnLocPeriodChangeListener onTimePeriodChangeListener) {
        setContentView(R.layout.dialog_choose_saving_mode);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);
        // Declared final so the OK handler can read the checked button when it is clicked.
        final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
        // getChecked turns the period into a child index, and that child is checked; e.g. period
        // 10 selects child 2. The group's children must be RadioButtons in that order.
        RadioButton rb = (RadioButton) group.getChildAt(getChecked(period));
        rb.setChecked(true);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = group.getCheckedRadioButtonId();
                // Radio ids map to periods 3, 5, 10, 20 and 30; if none of them is checked, the
                // listener gets 0.
                int period = 0;
                if (checkedId == R.id.radio0) {
                    period = 3;
                } else if (checkedId == R.id.radio1) {
                    period = 5;
                } else if (checkedId == R.id.radio2) {
                    period = 10;
                } else if (checkedId == R.id.radio3) {
                    period = 20;
                } else if (checkedId == R.id.radio4) {
                    period = 30;
                }
                onTimePeriodChangeListener.onLocIntervalChange(period);
                dismiss();
            }
        });

        return this;
    }

    /**
     * Inverse of the OK mapping: 3→0, 5→1, 10→2, 20→3. Any other value, 30 or an unknown period,
     * selects index 4.
     */
    private int getChecked(int period) {
        int checked = 4;
        if (period == 3) {
            checked = 0;
        } else if (period == 5) {
            checked = 1;
        } else if (period == 10) {
            checked = 2;
        } else if (period == 20) {
            checked = 3;
        }
        return checked;
    }

    public interface OnCillLevelChangeListener {
        void cillLevelChange(int level);
    }

    public EditDialog createCillLevelDialog(int level, final OnCillLevelChangeListener
                                                    onHitGradeChangeListener) {
        setContentView(R.layout.dialog_set_cill_level);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);
        final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
        // The level is used directly as the child index, so it must be a valid index into the
        // group; e.g. level 2 checks the third button.
        RadioButton rb = (RadioButton) group.getChildAt(level);
        rb.setChecked(true);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = group.getCheckedRadioButtonId();
                // radio0 to radio3 map to levels 0 to 3, matching the index used to preselect; an
                // unmatched id leaves 0.
                int level = 0;
                if (checkedId == R.id.radio0) {
                    level = 0;
                } else if (checkedId == R.id.radio1) {
                    level = 1;
                } else if (checkedId == R.id.radio2) {
                    level = 2;
                } else if (checkedId == R.id.radio3) {
                    level = 3;
                }
                onHitGradeChangeListener.cillLevelChange(level);
                dismiss();
            }
        });
        return this;
    }

    public interface OnLocModeChangeListener {
        void locModeChange(int locMode);
    }

    public EditDialog createLocModeDialog(int mode, final OnLocModeChangeListener listener) {
        setContentView(R.layout.dialog_set_loc_mode);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Util.setDialogParams(lp, getContext(), 0.8);
        final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
        // As in the level dialog, mode is the child index to preselect and must be in range.
        RadioButton rb = (RadioButton) group.getChildAt(mode);
        rb.setChecked(true);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = group.getCheckedRadioButtonId();
                // radio0 to radio2 map to modes 0 to 2; an unmatched id gives mode 0.
                int mode = 0;
                if (checkedId == R.id.radio0) {
                    mode = 0;
                } else if (checkedId == R.id.radio1) {
                    mode = 1;
                } else if (checkedId == R.id.radio2) {
                    mode = 2;
                }
                listener.locModeChange(mode);
                dismiss();
            }
        });
        return this;
    }

    /**
     * Returns null unless createEditDialog has run on this instance.
     */
    public EditText getEditText() {
        return etContent;
    }
}
