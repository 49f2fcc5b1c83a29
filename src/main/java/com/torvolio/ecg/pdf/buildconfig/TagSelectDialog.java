/*
 * Shows a full-width dialog with a classification result, twelve tag buttons and a memo field. On
 * confirm it passes the chosen tag labels, joined by ';', together with the memo to a listener.
 * Callers set the result, the earlier tag text and the memo through setters; initView reads them
 * to pre-select buttons and fill the views. Tag ids are positions in the label array built in
 * initView. selectedTags holds those ids and is shared by the button handlers, the flow layout
 * listener and the confirm handler.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torvolio.report.AppResources;
import com.ixlevia.baseapp.ui.view.CountEditText;
import com.ixlevia.baseapp.ui.view.flowlayout.FlowLayout;
import com.ixlevia.baseapp.ui.view.flowlayout.TagAdapter;
import com.ixlevia.baseapp.ui.view.flowlayout.TagFlowLayout;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TagSelectDialog extends BaseDialog {
    /**
     * May stay null; confirm then only dismisses the dialog.
     */
    private OnConfirmListener confirmListener;
    private TagFlowLayout tagLayout;
    private TextView resultText;
    private ImageView resultIcon;
    private Button confirmButton;

    /**
     * Ids of the selected tags, each an index into initView's label array. The set is created
     * lazily and replaced as a whole by the flow layout's select listener.
     */
    private Set<Integer> selectedTags;
    private List<TagButton> tagButtons;
    /**
     * Set only by setSelectedTags: true when the set it receives is non-empty. updateConfirmButton
     * reads it.
     */
    private boolean hasSelection = false;

    private ImageView closeIcon;
    private ImageView moreIcon;

    /**
     * Labels from an earlier choice, separated by ';'. They are matched case-insensitively against
     * the labels to pre-select tags.
     */
    private String selectedTagsText;
    private String memo;
    private String classifyResult;

    public TagSelectDialog(@NonNull Activity context) {
        super(context);
    }

    /**
     * Flips tagId's membership in selectedTags and restyles the button to match. Removing gives
     * the unselected color and background, and adding gives the selected ones.
     */
    private void toggleTag(View v, int tagId) {
        if (selectedTags == null) {
            selectedTags = new HashSet<>();
        }

        Button tag = (Button) v;
        if (selectedTags.contains(tagId)) {
            selectedTags.remove(tagId);
            tag.setPressed(false);
            tag.setTextColor(Color.parseColor("#808080"));
            tag.setBackgroundResource(AppResources.ReportDrawables.tagUnselectedBackground);
        } else {
            selectedTags.add(tagId);
            tag.setPressed(true);
            tag.setTextColor(Color.parseColor("#306f9f"));
            tag.setBackgroundResource(AppResources.ReportDrawables.tagSelectedBackground);
        }
    }

    /**
     * Adopts the set reported by the flow layout as the selection and records whether it is
     * non-empty. An empty set makes hasSelection false.
     */
    private void setSelectedTags(Set selectedPosList) {
        selectedTags = selectedPosList;
        hasSelection = selectedTags.size() > 0;
    }

    private void updateConfirmButton() {
        confirmButton.setEnabled(hasSelection);
        confirmButton.setBackgroundResource(hasSelection?AppResources.ReportDrawables.confirmEnabledBackground: AppResources.ReportDrawables.confirmDisabledBackground);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The label order here defines the tag ids: index 2 holds tagLabel4, index 6 holds
        // tagLabel2, and so on. The button list below uses these indexes as ids.
        String[] tagsString = new String[]{
                getContext().getString(AppResources.ReportStrings.tagLabel0),
                getContext().getString(AppResources.ReportStrings.tagLabel1),
                getContext().getString(AppResources.ReportStrings.tagLabel4),
                getContext().getString(AppResources.ReportStrings.tagLabel7),
                getContext().getString(AppResources.ReportStrings.tagLabel8),
                getContext().getString(AppResources.ReportStrings.tagLabel9),
                getContext().getString(AppResources.ReportStrings.tagLabel2),
                getContext().getString(AppResources.ReportStrings.tagLabel3),
                getContext().getString(AppResources.ReportStrings.tagLabel5),
                getContext().getString(AppResources.ReportStrings.tagLabel6),
                getContext().getString(AppResources.ReportStrings.tagLabel10),
                getContext().getString(AppResources.ReportStrings.tagLabel11),
        };

        tagLayout = (TagFlowLayout) findViewById(AppResources.ReportIds.tagFlowLayout);
        resultText = (TextView) findViewById(AppResources.ReportIds.resultText);
        resultIcon = (ImageView) findViewById(AppResources.ReportIds.resultIcon);
        CountEditText text = (CountEditText) findViewById(AppResources.ReportIds.memoEdit);
        confirmButton = (Button) findViewById(AppResources.ReportIds.confirmButton);
        closeIcon = (ImageView) findViewById(AppResources.ReportIds.closeIcon);
        closeIcon.setVisibility(View.VISIBLE);
        moreIcon = (ImageView) findViewById(AppResources.ReportIds.moreIcon);
        moreIcon.setVisibility(View.GONE);

        // Splits the saved text on ';' and compares each piece with all twelve labels. A match
        // adds its index to selectedTags, and the whole set is then added to the flow layout's
        // selected list. A piece with no match is ignored.
        if (!TextUtils.isEmpty(selectedTagsText)) {
            String[] tags = selectedTagsText.split(";");
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                for (int j = 0; j < 12; j++) {
                    if (tag.equalsIgnoreCase(tagsString[j])) {
                        if (selectedTags == null) {
                            selectedTags = new HashSet<>();
                        }
                        selectedTags.add(j);
                        tagLayout.getSelectedList().addAll(selectedTags);
                    }
                }
            }
        }

        // Matches the saved pieces against the labels and adds each matching index to
        // selectedTags; the set keeps each index only once.
        if (!TextUtils.isEmpty(selectedTagsText)) {
            String[] tags = selectedTagsText.split(";");
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                for (int j = 0; j < 12; j++) {
                    if (tag.equalsIgnoreCase(tagsString[j])) {
                        if (selectedTags == null) {
                            selectedTags = new HashSet<>();
                        }
                        selectedTags.add(j);
                    }
                }
            }
        }

        if (tagButtons == null) {
            tagButtons = new ArrayList<>();
        }

        // Ensures a set exists even when nothing was pre-selected, so the lookup below and the
        // confirm handler can use it.
        if (selectedTags == null) {
            selectedTags = new HashSet<>();
        }

        // Drops any earlier entries, so the list holds exactly the twelve buttons added next.
        tagButtons.clear();
        // Each id is the index of that button's label in tagsString. For example, tagButton4 shows
        // tagLabel4 and gets id 2, which matches tagsString[2]; this lets confirm turn ids back
        // into label text.
        tagButtons.add(new TagButton(0, getContext().getString(AppResources.ReportStrings.tagLabel0), (Button) findViewById(AppResources.ReportIds.tagButton0)));
        tagButtons.add(new TagButton(1, getContext().getString(AppResources.ReportStrings.tagLabel1), (Button) findViewById(AppResources.ReportIds.tagButton1)));
        tagButtons.add(new TagButton(6, getContext().getString(AppResources.ReportStrings.tagLabel2), (Button) findViewById(AppResources.ReportIds.tagButton2)));
        tagButtons.add(new TagButton(7, getContext().getString(AppResources.ReportStrings.tagLabel3), (Button) findViewById(AppResources.ReportIds.tagButton3)));
        tagButtons.add(new TagButton(2, getContext().getString(AppResources.ReportStrings.tagLabel4), (Button) findViewById(AppResources.ReportIds.tagButton4)));
        tagButtons.add(new TagButton(8, getContext().getString(AppResources.ReportStrings.tagLabel5), (Button) findViewById(AppResources.ReportIds.tagButton5)));
        tagButtons.add(new TagButton(9, getContext().getString(AppResources.ReportStrings.tagLabel6), (Button) findViewById(AppResources.ReportIds.tagButton6)));
        tagButtons.add(new TagButton(3, getContext().getString(AppResources.ReportStrings.tagLabel7), (Button) findViewById(AppResources.ReportIds.tagButton7)));
        tagButtons.add(new TagButton(4, getContext().getString(AppResources.ReportStrings.tagLabel8), (Button) findViewById(AppResources.ReportIds.tagButton8)));
        tagButtons.add(new TagButton(5, getContext().getString(AppResources.ReportStrings.tagLabel9), (Button) findViewById(AppResources.ReportIds.tagButton9)));
        tagButtons.add(new TagButton(10, getContext().getString(AppResources.ReportStrings.tagLabel10), (Button) findViewById(AppResources.ReportIds.tagButton10)));
        tagButtons.add(new TagButton(11, getContext().getString(AppResources.ReportStrings.tagLabel11), (Button) findViewById(AppResources.ReportIds.tagButton11)));

        for (int i = 0; i < tagButtons.size(); i++) {
            TagButton tagButton = tagButtons.get(i);
            // Tapping a button toggles its id through toggleTag.
            tagButton.button.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    toggleTag(tagButton.button, tagButton.tagId);
                }
            });

            // Every button starts unpressed. Only those whose id is already in selectedTags are
            // switched to the selected color and background.
            tagButton.button.setPressed(false);

            if (selectedTags.contains(tagButton.tagId)) {
                tagButton.button.setPressed(true);
                tagButton.button.setTextColor(Color.parseColor("#306f9f"));
                tagButton.button.setBackgroundResource(AppResources.ReportDrawables.tagSelectedBackground);
            }
        }

        // Fills the memo editor only when a memo was set. The confirm handler reads the editor's
        // current text back.
        if (!TextUtils.isEmpty(memo)) {
            text.setText(memo);
        }

        // Builds one inflated TextView per label for the flow layout, each starting unselected.
        TagAdapter<String> adapter = new TagAdapter<String>(Arrays.asList(tagsString)) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(TagSelectDialog.this.getContext()).inflate(AppResources.ReportLayouts.tagItem, tagLayout, false);
                tv.setText(s);
                tv.setSelected(false);
                return tv;
            }
        };
        tagLayout.setAdapter(adapter);

        // Passes the current id set to the adapter as its selection.
        adapter.setSelectedList(selectedTags);
        // Whenever the flow layout reports a new selection, that set replaces selectedTags.
        tagLayout.setOnSelectListener(selectedPosList -> {
            setSelectedTags(selectedPosList);
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Returning false leaves click handling to the flow layout.
                return false;
            }
        });

        // Shows the classification result when one was set; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(classifyResult)) {
            resultText.setText(classifyResult);
        }

        // The shown text decides the styling. An exact match with this fixed label gives the red
        // color and the abnormal icon; any other text gives the normal ones.
        if (resultText.getText().toString().equals(new String("疑似房颤"))) {
            resultText.setTextColor(Color.parseColor("#ff7474"));
            resultIcon.setImageResource(AppResources.ReportDrawables.abnormalResultIcon);
        } else {
            resultText.setTextColor(Color.parseColor("#306f95"));
            resultIcon.setImageResource(AppResources.ReportDrawables.normalResultIcon);
        }

        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog is dismissed first; the memo editor is still referenced, so its text
                // can be read afterwards.
                dismiss();
                if (confirmListener != null) {
                    String memo = text.getText();

                    StringBuilder combineString = new StringBuilder();
                    // Joins the labels of the selected ids with ';' in the set's iteration order,
                    // then deletes the trailing ';'. Ids {0, 2} give tagsString[0] + ";" +
                    // tagsString[2], and an empty set gives an empty string.
                    if (selectedTags != null && selectedTags.size() > 0) {
                        Iterator iterator = selectedTags.iterator();
                        while (iterator.hasNext()) {
                            combineString.append(tagsString[(int) iterator.next()]);
                            combineString.append(";");
                        }
                        combineString.delete(combineString.length() - 1, combineString.length());
                    }
                    confirmListener.onConfirm(combineString.toString(), memo);
                }
            }
        });

        // Closing only dismisses; the listener is not called.
        closeIcon.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });

        // The flow layout is set up with its adapter and listeners, then hidden with GONE.
        tagLayout.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return AppResources.ReportLayouts.tagSelectDialog;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    public void setOnConfirmListener(OnConfirmListener l) {
        confirmListener = l;
    }

    /**
     * Read only in initView, so it must be set before that runs to show.
     */
    public void setClassifyResult(String classifyResult) {
        this.classifyResult = classifyResult;
    }

    /**
     * Read only in initView to pre-select tags.
     */
    public void setSelectedTagsText(String text) {
        this.selectedTagsText = text;
    }

    /**
     * Read only in initView to fill the memo editor.
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Receives the ';'-joined tag labels and the memo text when the user confirms.
     */
    public interface OnConfirmListener {
        /**
         * 选择确认
         *
         * @param tags   标签
         * @param remark 备注
         */
        void onConfirm(String tags, String remark);
    }
}
