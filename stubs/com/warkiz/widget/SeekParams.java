/* Stand-in for the IndicatorSeekBar library's event (com.warkiz.widget); see IndicatorSeekBar. */
package com.warkiz.widget;

public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;
}
