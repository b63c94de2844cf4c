/*
 * Builds a fixed list of five timeout sliders in display order, from the network interval to the
 * unworking time, and refreshes once after all are added.
 */
package ru.valrilix.adapters;

import android.content.Context;

import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.data.celladapters.Slider;

public class TimeoutsAdapter extends CellDataAdapter<CellData> {

  public TimeoutsAdapter(Context context) {
    super(context);
    
    add(Slider.newNetworkInterval(context));
    add(Slider.newNoSignalTimeout(context));
    add(Slider.newNoPayments(context));
    add(Slider.newNetworkTimeout(context));
    add(Slider.newUnworking(context));
    
    refresh();
  }

}
