/*
 * A dialog that lists the given series entries in a spinner below a "Select Episode" placeholder
 * row. Picking a real row passes the matching entry to the SeriesListener and closes the dialog.
 * Pressing Back calls onCancelSerie and closes the dialog. The spinner labels are built once in
 * the constructor, and onCreate only binds them.
 */
package com.rallerel.fliptvapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeriesDialog extends Dialog
{
    Spinner spinnerSeries;
    SpinnerAdapter adapter;
    boolean first = true;
    SeriesListener listener;
    List<String> series;
    List<String>   episodes;
    public SeriesDialog(Context context,SeriesListener listener,List<String> series)
    {
        super(context);
        this.listener = listener;
        this.series = series;
        this.episodes = new ArrayList<>();
        episodes.add("Select Episode");
        // Each label is the entry followed by " / " and the total count, so entries A, B and C
        // give "A / 3", "B / 3" and "C / 3". The label list is one longer than series because of
        // the placeholder.
        for(String str:series)
        {
            episodes.add(str + " / " + series.size());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.series_dialog);

        spinnerSeries = (Spinner) findViewById(R.id.episodes_spinner);
        adapter = new ArrayAdapter<String>(getContext(),R.layout.text_spinner,R.id.text1,episodes);
        spinnerSeries.setAdapter(adapter);
        spinnerSeries.setPrompt("Select Episode");
        spinnerSeries.setSelection(0);

        spinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Row 0 is the placeholder, so the spinner's first callback for its starting
                // selection neither opens anything nor dismisses. Row p maps to series.get(p - 1),
                // so row 2 opens the second entry.
                if(position > 0) {
                    if (listener != null) {
                        listener.onOpenSerie(series.get(position-1));
                    }
                    dismiss();
                }
                first = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner goes back to the placeholder row.
                spinnerSeries.setSelection(0);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here: the listener, if set, is told of the cancel before the dialog
        // closes. Every other key gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onCancelSerie();
            }
            dismiss();
            return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }
}
