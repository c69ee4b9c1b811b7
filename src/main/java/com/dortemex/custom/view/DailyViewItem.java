/*
 * Shows one metric from a DailyReport as a RelativeLayout row. The three-argument constructor
 * inflates daily_view_item_layout, then the type code picks an icon and which report getters fill
 * the value, info and content texts. On click, the same code decides which screen to open with the
 * report's did: HealthDataActivity with an INDEX_TYPE value, or BaiduMapActivity for type 5. Codes
 * outside 1–7 leave the layout's default texts, and a click on such a row starts nothing.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDataActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.DailyReport;
import com.dortemex.guardiancloud.location.BaiduMapActivity;

public class DailyViewItem extends RelativeLayout {
    private ImageView typeImageView;
    private TextView noteTextView;
    private TextView infoTextView;
    private TextView contentTextView;

    private DailyReport dailyReport;
    private int type;
    private Context mContext;

    /**
     * Only calls super: no layout is inflated, and report, type and context stay null, so the
     * child views and click listener exist only through the other constructor.
     */
    public DailyViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyViewItem(Context context, DailyReport dailyReport, int type) {
        super(context, null);
        this.mContext = context;
        this.dailyReport = dailyReport;
        this.type = type;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's root as a child, so the
        // findViewById calls below find its views.
        inflater.inflate(R.layout.daily_view_item_layout, this);
        typeImageView = (ImageView) findViewById(R.id.imageview_type);
        noteTextView = (TextView) findViewById(R.id.textview_left);
        infoTextView = (TextView) findViewById(R.id.textview_right);
        contentTextView = (TextView) findViewById(R.id.textview_content);

        // onItemClick checks the same type codes in its own chain; both chains must stay in step
        // when a code is added.
        if (4 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_heart2);
            noteTextView.setText(String.valueOf(dailyReport.getHraverage()));
            infoTextView.setText(dailyReport.getHrinfo());
            contentTextView.setText(dailyReport.getHrcontet());
        } else if (1 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_temperature);
            noteTextView.setText(String.valueOf(dailyReport.getTemperture()));
            infoTextView.setText(dailyReport.getTemperinfo());
            contentTextView.setText(dailyReport.getTeContent());
        } else if (7 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_pedo);
            noteTextView.setText(String.valueOf(dailyReport.getStepcount()));
            infoTextView.setText(dailyReport.getScinfo());
            contentTextView.setText(dailyReport.getSccontet());
        } else if (2 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_bloodp);
            // Shown as sbp/dbp in that order.
            noteTextView.setText(dailyReport.getSbp() + "/" + dailyReport.getDbp());
            infoTextView.setText(dailyReport.getBloodinfo());
            contentTextView.setText(dailyReport.getBloodcontet());
        } else if (3 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_bloodg);
            // Formatted to two decimals with the default locale, so 5.6 shows as 5.60, and the
            // separator follows that locale.
            noteTextView.setText(String.format("%.2f", Double.valueOf(dailyReport.getBloodsugar())));
            infoTextView.setText(dailyReport.getBsinfo());
            contentTextView.setText(dailyReport.getBscontet());
        } else if (6 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_sleep);
            // Sleep and location values are set as given, with no String.valueOf or formatting.
            noteTextView.setText(dailyReport.getSleep());
            infoTextView.setText(dailyReport.getSleepinfo());
            contentTextView.setText(dailyReport.getSleepcontet());
        } else if (5 == type) {
            typeImageView.setImageResource(R.drawable.icon_main_location);
            noteTextView.setText(dailyReport.getLocation());
            infoTextView.setText(dailyReport.getLocationinfo());
            contentTextView.setText(dailyReport.getLocationcontet());
        }

        // The listener is attached for every type; unrecognised types are filtered out in
        // onItemClick.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    /**
     * 点击事件
     */
    private void onItemClick() {
        Intent intent = new Intent();
        // The did is added before the type is checked, so the map screen receives it too.
        intent.putExtra("DEV_DID", dailyReport.getDid());
        // INDEX_TYPE values differ from the type codes: 4→0, 7→1, 2→2, 3→3, 6→4, 1→5.
        if (4 == type) {
            intent.putExtra("INDEX_TYPE", 0);
            intent.setClass(mContext, HealthDataActivity.class);
        } else if (1 == type) {
            intent.putExtra("INDEX_TYPE", 5);
            intent.setClass(mContext, HealthDataActivity.class);
        } else if (7 == type) {
            intent.putExtra("INDEX_TYPE", 1);
            intent.setClass(mContext, HealthDataActivity.class);
        } else if (2 == type) {
            intent.putExtra("INDEX_TYPE", 2);
            intent.setClass(mContext, HealthDataActivity.class);
        } else if (3 == type) {
            intent.putExtra("INDEX_TYPE", 3);
            intent.setClass(mContext, HealthDataActivity.class);
        } else if (6 == type) {
            intent.putExtra("INDEX_TYPE", 4);
            intent.setClass(mContext, HealthDataActivity.class);
        } else if (5 == type) {
            intent.setClass(mContext, BaiduMapActivity.class);
        } else {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity;
        // CLEAR_TOP reuses an existing instance of the target by finishing the activities above it
        // in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
