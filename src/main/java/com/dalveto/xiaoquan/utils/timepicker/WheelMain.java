package com.dalveto.xiaoquan.utils.timepicker;

import android.view.View;

import com.dalveto.xiaoquan.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker over the year, month and day wheels of the given view (ids year, month, day). Years
 * run from 1900 to this year; the day wheel follows the length of the chosen month. getTime()
 * gives the picked date as yyyy-MM-dd.
 */
public class WheelMain {

    private static final int START_YEAR = 1900;

    private final View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    /** screen height in px, set before initDateTimePicker; the text size follows it */
    public int screenheight;

    public WheelMain(View view) {
        this.view = view;
    }

    /**
     * Opens the wheels on the given date; month counts from 0, as in Calendar.
     */
    public void initDateTimePicker(int year, int month, int day) {
        int endYear = Math.max(year, Calendar.getInstance().get(Calendar.YEAR));
        int textSize = screenheight / 100 * 3;

        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setTextSize(textSize);
        wv_year.setLabel("年");
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, endYear));
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setTextSize(textSize);
        wv_month.setLabel("月");
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setTextSize(textSize);
        wv_day.setLabel("日");
        wv_day.setAdapter(new NumericWheelAdapter(1, daysInMonth(year, month)));
        wv_day.setCurrentItem(day - 1);

        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 年或月变了，天数跟着变（当前日超出时停在月末）
                int days = daysInMonth(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
                if (days != wv_day.getAdapter().getItemsCount()) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, days));
                }
            }
        };
        wv_year.addChangingListener(dateListener);
        wv_month.addChangingListener(dateListener);
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getTime() {
        return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
    }

    /**
     * The whole numbers from min to max.
     */
    private static class NumericWheelAdapter implements WheelAdapter {
        private final int minValue;
        private final int maxValue;

        NumericWheelAdapter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public int getItemsCount() {
            return maxValue - minValue + 1;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(minValue + index);
        }

        @Override
        public int getMaximumLength() {
            return String.valueOf(maxValue).length();
        }
    }
}
