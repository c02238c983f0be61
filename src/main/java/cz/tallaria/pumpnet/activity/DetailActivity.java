/*
 * Shows one station's details, looked up from the shared DataProvider pump map by the id passed in
 * the Intent. onCreate resolves the station and installs a favourite toggle in the action bar.
 * fillViews copies the station's fields and fuel prices into the views; it runs after view binding
 * and again on every resume. The menu offers navigation through an external app, price editing in
 * PricesActivity_, and up navigation.
 */
package cz.tallaria.pumpnet.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.data.DataProvider;
import cz.tallaria.pumpnet.entity.Gas;
import cz.tallaria.pumpnet.entity.Station;

import java.math.BigDecimal;

/**
 * Activita pro detail čerpadla, obsahuje s ním všeliké možnosti.
 * 
 * 
 */
@EActivity(R.layout.activity_detail)
public class DetailActivity extends SherlockActivity {

    /**
     * Parametr pro čerpadlo v Intentu.
     */
    public static final String PARAM_PUMP_ID = "paramPump";

    /**
     * Čerpadlo pro tuto Activity.
     */
    Station pump;

    /**
     * Favourite ikona.
     */
    ImageView ivFavourite;

    @ViewById
    ImageView ivLogo;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvId;
    @ViewById
    TextView tvAddress;
    @ViewById
    TextView tvStationType;
    @ViewById
    TextView tvDistance;
    @ViewById
    TextView tvOpen;
    @ViewById
    TextView tvService;
    @ViewById
    TextView tvActions;
    @ViewById
    TextView tvPriceN;
    @ViewById
    TextView tvPriceD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent sender = getIntent();
        // If the extra is absent, -1 is used as the lookup key.
        Long senderPumpId = sender.getLongExtra(PARAM_PUMP_ID, -1l);

        // PricesActivity resolves the station from the same map with the same key, so both screens
        // work on one Station object.
        pump = DataProvider.getDataProvider(DetailActivity.this).getPumps().get(senderPumpId);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The favourite icon lives in the custom action bar view, so it can only be found after
        // setCustomView has inflated it.
        actionBar.setCustomView(R.layout.action_favourite);
        ivFavourite = (ImageView) findViewById(R.id.ivFavourite);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling on resume shows prices that PricesActivity stored on the shared station before
        // finishing.
        fillViews();
    }

    @AfterViews
    public void fillViews() {
        // prefill layoutu
        tvName.setText(pump.getName() + "");
        tvId.setText(pump.getId() + "");
        tvAddress.setText(pump.getAddress() + "");
        tvStationType.setText(pump.getStationType() + "");
        // Distance is rounded to whole metres, e.g. 1234.6 becomes 1235 m.
        tvDistance.setText(String.format("%.0f m", pump.getDistance()));
        // emptyfy blanks out fields that are null or hold the word null.
        tvOpen.setText(emptyfy(pump.getOpen()));
        tvService.setText(emptyfy(pump.getService()));
        tvActions.setText(emptyfy(pump.getActions()));

        BigDecimal priceN = null;
        BigDecimal priceD = null;
        // Gas id 1 is shown as natural 95 and id 2 as diesel; a later entry with the same id
        // overrides an earlier one, and other ids are ignored.
        if (pump.getGases() != null && !pump.getGases().isEmpty()) {
            for (Gas gas : pump.getGases()) {
                if (gas.getId() == 1) {
                    priceN = gas.getPrice();
                } else if (gas.getId() == 2) {
                    priceD = gas.getPrice();
                }
            }
        }

        if (priceN != null) {
            // The currency string is appended to the format pattern itself, so a price of 37.1
            // prints as 37.10 followed by the currency. The decimal separator follows the default
            // locale.
            tvPriceN.setText(String.format("%.2f" + getString(R.string.currency), priceN));
        } else {
            // Without a price of that id, the empty_price placeholder is shown with the currency.
            tvPriceN.setText(getString(R.string.empty_price) + getString(R.string.currency));
        }
        if (priceD != null) {
            tvPriceD.setText(String.format("%.2f" + getString(R.string.currency), priceD));
        } else {
            tvPriceD.setText(getString(R.string.empty_price) + getString(R.string.currency));
        }

        // A station-specific bitmap takes priority; otherwise Station.chooseResource picks a
        // drawable from the station type.
        if (pump.getIco() != null) {
            ivLogo.setImageBitmap(pump.getIco());
        } else {
            ivLogo.setImageResource(Station.chooseResource(pump.getStationType()));
        }

        ivFavourite.setImageResource(pump.isFavourite() ? R.drawable.ic_favourite_on
                : R.drawable.ic_favourite_off);
        // Because fillViews runs on each resume, this listener is set again each time, replacing
        // the previous one.
        ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag is flipped first, so the icon and the DataProvider add or remove both
                // follow the new state.
                pump.setFavourite(!pump.isFavourite());
                ivFavourite.setImageResource(pump.isFavourite() ? R.drawable.ic_favourite_on
                        : R.drawable.ic_favourite_off);
                if (pump.isFavourite()) {
                    DataProvider.getDataProvider(DetailActivity.this).addFavouritePump(pump);
                } else {
                    DataProvider.getDataProvider(DetailActivity.this).removeFavouritePump(pump);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_navigate:
                navigationQuestion();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_price:
                // The annotation-generated PricesActivity_ subclass is started with the same id
                // extra key, so it finds this station.
                Intent intent = new Intent(this, PricesActivity_.class);
                intent.putExtra(PARAM_PUMP_ID, pump.getId());
                startActivity(intent);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /** Navigate dialog. */
    private void navigationQuestion() {
        // Asks for confirmation before leaving the app; No just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.menu_navigate_question)
                .setTitle(R.string.menu_navigate)
                .setPositiveButton(R.string.ano, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Builds a google.navigation URI from the station's coordinates, e.g.
                            // google.navigation:ll=50.1,15.1. If no installed app handles it,
                            // ActivityNotFoundException is caught and an explanatory dialog is
                            // shown instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("google.navigation:ll=" + pump.getLat() + ","
                                            + pump.getLng())));
                        } catch (ActivityNotFoundException e) {
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
                                    DetailActivity.this);
                            dlgAlert.setMessage(getString(R.string.noNavigationApp))
                                    .setTitle(getString(R.string.navigation))
                                    .setPositiveButton(getString(R.string.ok), null).show();
                        }
                    }
                }).setNegativeButton(R.string.ne, null).show();
    }

    /**
     * Je-li string null, nahraď ho za prázdný.
     * 
     * @param value
     *            - vstupní string
     * @return bud vstupní sring anebo prázdný string.
     */
    private String emptyfy(String value) {
        // The literal string null is treated like a real null, so stored text values of null
        // display as blank.
        if (value == null || value.equals("null")) {
            return "";
        } else {
            return value;
        }
    }
}
