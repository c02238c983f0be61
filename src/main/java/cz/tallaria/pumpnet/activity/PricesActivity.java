/*
 * Lets the user edit the natural 95 (gas id 1) and diesel (gas id 2) prices of one station and
 * send them to the server. Each price has a text field and a slider kept in sync, where the slider
 * counts hundredths. sendData parses both fields, posts them through AsyncSendPricesTask and keeps
 * the parsed Gas list. Only taskDone stores that list on the station; taskError shows a dialog and
 * leaves the station unchanged.
 */
package cz.tallaria.pumpnet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.entity.Gas;
import cz.tallaria.pumpnet.entity.Station;
import cz.tallaria.pumpnet.task.AsyncSendPricesTask;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Activita pro výpis cen. */
@EActivity(R.layout.activity_prices)
public class PricesActivity extends SherlockActivity implements AsyncSendPricesTask.SendPricesTaskListener {

    /**
     * Label95 RON.
     */
    @ViewById
    TextView natural95Tv;
    /**
     * Edittext pro cenu RON95.
     */
    @ViewById
    EditText natural95Et;
    /**
     * Progress pro cenu RON95.
     */
    @ViewById
    SeekBar natural95Sb;
    /**
     * Label nafta.
     */
    @ViewById
    TextView dieselTv;
    /**
     * Edittext pro cenu nafty.
     */
    @ViewById
    EditText dieselEt;
    /**
     * Progress pro cenu nafty.
     */
    @ViewById
    SeekBar dieselSb;

    /**
     * Tlačítko uložit ceny.
     */
    @ViewById
    Button saveButton;

    /**
     * Pump na aktualizaci cen.
     */
    private Station station;
    /**
     * Odeslané ceny, k pumpě se uloží až po potvrzení serverem.
     */
    private List<Gas> gases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent sender = getIntent();
        // Uses the same extra key and map as DetailActivity, so edits land on the Station object
        // that screen displays.
        Long senderPumpId = sender.getLongExtra(DetailActivity.PARAM_PUMP_ID, -1l);
        this.station = DataProvider.getDataProvider(this).getPumps().get(senderPumpId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, resetting both inputs to the station's stored prices and attaching
        // the sync listeners.
        createFuelInputs();

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        // Progress is in hundredths, so a maximum of 5000 caps the slider at 50.00.
        natural95Sb.setMax(5000);
        dieselSb.setMax(5000);
    }

    /**
     * Vyplní data a odešle je do backu.
     */
    private void sendData() {
        // A fresh list is built on each send and kept only until the server reply decides whether
        // it is stored.
        gases = new LinkedList<Gas>();
        Gas benzin;
        Gas nafta;
        // Both fields are parsed before anything is sent. Text BigDecimal rejects, such as 37,10
        // or an empty field, ends in the error dialog with no request made.
        try {
            benzin = new Gas(1l, new Date(), new BigDecimal(natural95Et.getText().toString()));
            nafta = new Gas(2l, new Date(), new BigDecimal(dieselEt.getText().toString()));
        } catch (NumberFormatException e) {
            taskError(e.getMessage());
            return;
        }
        gases.add(benzin);
        gases.add(nafta);

        // The server receives the raw field text under gas1, gas2 and id, not the parsed
        // BigDecimal values.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gas1", natural95Et.getText().toString());
        params.put("gas2", dieselEt.getText().toString());
        params.put("id", station.getId().toString());

        // This activity registers as the task's listener, so the outcome comes back through
        // taskDone or taskError.
        AsyncSendPricesTask task = new AsyncSendPricesTask(this);
        task.setListener(this);
        task.execute(params);
    }

    /**
     * Metoda, která vyfiltruje ceny plynů a nastaví je do příslušných elementů.
     */
    private void createFuelInputs() {
        // A fuel the station has no price for starts at 0 in both the field and the slider.
        BigDecimal priceN = new BigDecimal(0);
        BigDecimal priceD = new BigDecimal(0);
        if (station.getGases() != null && !station.getGases().isEmpty()) {
            for (Gas gas : station.getGases()) {
                if (gas.getId() == 1) {
                    priceN = gas.getPrice();
                } else if (gas.getId() == 2) {
                    priceD = gas.getPrice();
                }
            }
        }

        // natural 95
        natural95Et.setText(String.valueOf(priceN.doubleValue()));
        // movePointRight(2) converts the price to hundredths for the slider, e.g. 37.10 becomes
        // progress 3710.
        natural95Sb.setProgress(priceN.movePointRight(2).intValue());

        natural95Et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Double tmp;
                try {
                    // Runs on both gaining and losing focus. Text such as 38.2 becomes progress
                    // 3820, and unparsable text resets the slider to 0.
                    tmp = Double.parseDouble(natural95Et.getText().toString()) * 100;
                } catch (NumberFormatException e) {
                    tmp = 0.0d;
                }
                natural95Sb.setProgress(tmp.intValue());
            }
        });

        natural95Sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also fires for progress set from code, so a focus change
                // rewrites the field to two decimals, e.g. 3820 becomes 38.20. Locale.UK forces a
                // dot separator, which sendData's BigDecimal parsing accepts.
                natural95Et.setText(String.format(Locale.UK, "%.2f",
                        natural95Sb.getProgress() / 100.0f));
            }
        });
        // diesel
        dieselEt.setText(String.valueOf(priceD.doubleValue()));
        // Same hundredths conversion as for natural 95, applied to the diesel price.
        dieselSb.setProgress(priceD.movePointRight(2).intValue());

        dieselEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Double tmp;
                try {
                    // Mirrors the natural 95 handler: the parsed price times 100 becomes the
                    // diesel slider position, or 0 when unparsable.
                    tmp = Double.parseDouble(dieselEt.getText().toString()) * 100;
                } catch (NumberFormatException e) {
                    tmp = 0.0d;
                }
                dieselSb.setProgress(tmp.intValue());
            }
        });

        dieselSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Formats diesel progress back to two decimals with a dot, e.g. 3620 becomes
                // 36.20.
                dieselEt.setText(String
                        .format(Locale.UK, "%.2f", dieselSb.getProgress() / 100.0f));
            }
        });
    }

    @Override
    public void taskDone() {
        // The confirmed prices replace the station's gas list in the shared map, so DetailActivity
        // shows them when it resumes.
        station.setGases(gases);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(getString(R.string.pricesActualized))
                .setTitle(getString(R.string.editPrice))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the success dialog also closes this screen and returns to the
                        // detail.
                        PricesActivity.this.finish();
                    }
                }).show();

    }

    @Override
    public void taskError(String message) {
        // The passed message is not shown; the user gets a generic failure dialog and stays on the
        // screen with the entered values to retry.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(getString(R.string.pricesNotActualized))
                .setTitle(getString(R.string.editPrice))
                .setPositiveButton(getString(R.string.ok), null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
