/*
 * Dialog that lets the user pick the measurement duration from four options shown as buttons in a
 * four-column grid. The choice is stored in preferences under MEASURE_TIME in milliseconds, and
 * each button is coloured and pressed by comparing its item's time with that stored value. Tapping
 * a button saves its time and rebinds the whole grid so only the new choice stays highlighted; the
 * close button dismisses the dialog. initView reads the option list that init builds, so init must
 * run first.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;

import com.torvolio.ecg.measure.MeasureResources;
import com.ixlevia.baseapp.ui.view.BaseDialogFragment;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class MeasureTimeDialogFragment extends BaseDialogFragment<DialogMeasureTimeBinding> {

    private List<MeasureTimeItem> timeOptions;

    public static MeasureTimeDialogFragment newInstance() {
        return new MeasureTimeDialogFragment();
    }

    @Override
    public int inflateContentView() {
        return MeasureResources.LayoutIds.dialogMeasureTime;
    }

    @Override
    public int getWidth() {
        return ScreenUtils.dp(350.0F);
    }

    @Override
    public void init() {
        super.init();
        timeOptions = new ArrayList<>();
        // Times are milliseconds: 30000, 60000, 180000 and 300000; a stored value must equal one
        // of these for its button to show as selected.
        timeOptions.add(new MeasureTimeItem(getString(MeasureResources.Strings.measureTime30Seconds), 30 * 1000));
        timeOptions.add(new MeasureTimeItem(getString(MeasureResources.Strings.measureTime1Minute), 60 * 1000));
        timeOptions.add(new MeasureTimeItem(getString(MeasureResources.Strings.measureTime3Minutes), 3 * 60 * 1000));
        timeOptions.add(new MeasureTimeItem(getString(MeasureResources.Strings.measureTime5Minutes), 5 * 60 * 1000));

        setCancelable(false);
    }

    @Override
    public void initView() {
        super.initView();
        // Four columns fit all four options in one row.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.recyclerView.setAdapter(new CommonAdapter<MeasureTimeItem>(getContext(), timeOptions, MeasureResources.LayoutIds.itemMeasureTime) {
            @Override
            public void convert(ListItemHolder holder, MeasureTimeItem item) {
                Button button = (Button) holder.findView(MeasureResources.Ids.btnMeasureTime);
                // With nothing stored the default 30000 applies, so the 30-second button starts
                // selected; a stored value matching no item leaves every button grey.
                if (PreferenceHelper.getInt("MEASURE_TIME", 30 * 1000) == item.getTime()) {
                    button.setTextColor(Color.parseColor("#306f95"));
                    button.setPressed(true);

                } else {
                    button.setTextColor(Color.parseColor("#808080"));
                    button.setPressed(false);
                }

                button.setText(item.getLabel());

                button.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Highlights at once; notifyDataSetChanged then rebinds every item from
                        // the new stored value, which greys the previous choice.
                        button.setTextColor(Color.parseColor("#306f95"));
                        button.setPressed(true);
                        PreferenceHelper.putInt("MEASURE_TIME", item.getTime());
                        notifyDataSetChanged();
                    }
                });
            }
        });
        binding.btnClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MeasureTimeDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    public boolean isCanceable() {
        return true;
    }
}
