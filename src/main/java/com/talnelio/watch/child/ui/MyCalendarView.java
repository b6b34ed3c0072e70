/*
 * init builds the header row and the 42 day cells once; showMonth only refills each cell's text,
 * tag and colour, so paging never creates views. Two pieces of state are shared: mMonth, which
 * showMonth sets to midnight on the 1st, and each cell's tag, which holds the day number or null
 * for a blank cell. The click handler reads the tag and clones mMonth, so a tap after paging gives
 * a date in the month now shown.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelio.watch.child.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * A month grid: a row of weekday names (Sunday first) and six rows of seven day cells. It opens
 * on the current month; showLastMonth and showNextMonth page it and return the new label. A tap
 * on a day gives that day's Date at 00:00 to the listener.
 */
public class MyCalendarView extends LinearLayout {
    /**
     * Six rows cover any month: a 31-day month that starts on a Saturday needs 6 + 31 = 37 cells.
     */
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;
    private static final int COLOR_DAY = Color.BLACK;
    private static final int COLOR_FUTURE = Color.LTGRAY;
    private static final int COLOR_TODAY = 0xFF2E9BE6;

    /** Any day of the month shown; only its year and month are used. */
    private Calendar mMonth = Calendar.getInstance();
    /**
     * Cell i sits at row i / 7 and column i % 7, the same order in which showMonth fills them.
     */
    private TextView[] mCells = new TextView[ROWS * COLUMNS];
    private OnItemClickListener mListener;

    public MyCalendarView(Context context) {
        this(context, null);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init(context);
        showMonth();
    }

    private void init(Context context) {
        // 8 dp of top and bottom padding per cell, truncated to whole pixels.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = newRow(context);
        for (int i = 0; i < COLUMNS; i++) {
            // getShortWeekdays is indexed by Calendar.SUNDAY (1) .. SATURDAY (7).
            header.addView(newCell(context, weekdays[Calendar.SUNDAY + i], pad));
        }
        addView(header);
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = newRow(context);
            for (int c = 0; c < COLUMNS; c++) {
                // Day cells start with no tag, so a click before showMonth fills them does
                // nothing.
                TextView cell = newCell(context, "", pad);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object day = v.getTag();
                        if (day != null && mListener != null) {
                            // The clone leaves mMonth untouched and carries its midnight time into
                            // the Date that is returned.
                            Calendar date = (Calendar) mMonth.clone();
                            date.set(Calendar.DAY_OF_MONTH, (Integer) day);
                            mListener.OnItemClick(date.getTime());
                        }
                    }
                });
                mCells[r * COLUMNS + c] = cell;
                row.addView(cell);
            }
            addView(row);
        }
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView newCell(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        tv.setText(text);
        // Zero width with weight 1 gives the seven cells of a row equal widths.
        tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    /** Fills the cells for mMonth. Cells outside the month are blank and carry no day. */
    private void showMonth() {
        // Pinning mMonth to midnight on the 1st makes DAY_OF_WEEK give the weekday the month
        // starts on, and puts every cell's date at the start of its day.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
        // This is the number of blank cells before day 1: a month that starts on a Wednesday (4)
        // gets offset 3.
        int offset = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        Calendar day = (Calendar) mMonth.clone();
        for (int i = 0; i < mCells.length; i++) {
            // With offset 3, cells 0 to 2 get d of 0 or less and stay blank, and cell 3 shows 1;
            // in a 30-day month every cell from 33 on is blank.
            int d = i - offset + 1;
            TextView cell = mCells[i];
            if (d < 1 || d > days) {
                cell.setText("");
                // Without a tag the click handler ignores the cell; its colour is left unchanged
                // because it shows no text.
                cell.setTag(null);
            } else {
                day.set(Calendar.DAY_OF_MONTH, d);
                cell.setText(String.valueOf(d));
                cell.setTag(d);
                if (isSameDay(day, now)) {
                    cell.setTextColor(COLOR_TODAY);
                } else {
                    // day is at midnight, so every later day counts as after now and is greyed;
                    // earlier days use the normal colour, and today was already handled above.
                    cell.setTextColor(day.after(now) ? COLOR_FUTURE : COLOR_DAY);
                }
            }
        }
    }

    private boolean isSameDay(Calendar a, Calendar b) {
        // Year and day of year are compared instead of times, because day is at midnight and now
        // is not.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The label of the month shown, e.g. 2024年3月. */
    public String getYearAndmonth() {
        // The format resource takes the year and a month counted from 1; Calendar.MONTH counts
        // from 0, hence the + 1.
        return String.format(getContext().getString(R.string.calendar_year_month),
                mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1);
    }

    public String showLastMonth() {
        // add carries into the year: going back from January gives December of the year before.
        mMonth.add(Calendar.MONTH, -1);
        showMonth();
        return getYearAndmonth();
    }

    public String showNextMonth() {
        mMonth.add(Calendar.MONTH, 1);
        showMonth();
        return getYearAndmonth();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }
}
