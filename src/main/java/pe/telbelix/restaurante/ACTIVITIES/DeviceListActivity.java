/*
 * Lists the Bluetooth devices already paired with the phone and lets the user choose one as the
 * printer or remove its pairing. onCreate copies each paired device's name and address into
 * arrayList. When no device is paired, it adds a single placeholder row with an empty address
 * instead. Tapping a row with an address opens a dialog: "Vincular" saves the address in
 * AppPreferences and returns it to the caller as the "DeviceAddress" extra with RESULT_OK.
 * "Desvincular" removes the pairing by reflection and leaves the list unchanged.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import pe.telbelix.restaurante.DATA.BluetoothDevicePaired;
import pe.telbelix.restaurante.R;
import pe.telbelix.restaurante.UTILS.AppPreferences;

public class DeviceListActivity extends AppCompatActivity {
    protected static final String TAG = "TAG";
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayAdapter<BluetoothDevicePaired> mPairedDevicesArrayAdapter;
    private BluetoothDevice device;
    /**
     * Backs the adapter and is also read by the click listener, so a row's position is that
     * device's index in this list.
     */
    private ArrayList<BluetoothDevicePaired> arrayList = new ArrayList<>();

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> mAdapterView, View mView, int mPosition, long mLong) {
            // Any discovery in progress is stopped before the chosen row is acted on.
            mBluetoothAdapter.cancelDiscovery();
            BluetoothDevicePaired b = arrayList.get(mPosition);

            Log.v(TAG, "Device_Address " + b.getAddress()+" DEVICE INFO:"+b.getName());
            // An empty address marks the "no paired devices" placeholder, which cannot be
            // selected.
            if(b.getAddress().equals("")){
                Toast.makeText(getApplicationContext(),"Dispositivo no disponible",Toast.LENGTH_SHORT).show();
            }else{
                selectActionBluetooth(b.getAddress());
            }
        }

    };


    @Override
    protected void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
        setContentView(R.layout.device_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();

        // For example, two paired printers give two rows and show the title. Zero paired devices
        // give the single placeholder and leave the title at its layout visibility.
        if (mPairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

            for (BluetoothDevice mDevice : mPairedDevices) {
                arrayList.add(new BluetoothDevicePaired(mDevice.getName(), mDevice.getAddress()));
            }
        } else {
            String mNoDevices = "No existen dispositivos apareados.";
            arrayList.add(new BluetoothDevicePaired(mNoDevices,""));
        }

        // getView inflates device_name instead of simple_list_item_1 and shows only the device
        // name, never the address.
        mPairedDevicesArrayAdapter = new ArrayAdapter<BluetoothDevicePaired>(this, android.R.layout.simple_list_item_1, arrayList) {
                                            @NonNull
                                            @Override
                                            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                                final BluetoothDevicePaired b = arrayList.get(position);
                                                final View v = View.inflate(getApplicationContext(), R.layout.device_name, null);

                                                TextView nombre = (TextView) v.findViewById(R.id.tv_device_bluetooth);

                                                /** set values */
                                                nombre.setText(b.getName());
                                                return v;
                                            }
                                        };
        ListView mPairedListView = (ListView) findViewById(R.id.paired_devices);
        mPairedListView.setAdapter(mPairedDevicesArrayAdapter);
        mPairedListView.setOnItemClickListener(mDeviceClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check keeps onDestroy from throwing if the adapter field was never set.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private void selectActionBluetooth(final String mDeviceAddress){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Impresora Bluetooth");

        builder.setPositiveButton("Vincular", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try{
                    Bundle mBundle = new Bundle();
                    // The caller reads the chosen address from the result intent under this key.
                    mBundle.putString("DeviceAddress", mDeviceAddress);
                    AppPreferences app=new AppPreferences(getApplicationContext());
                    // The address is also saved in preferences, so the choice remains after this
                    // screen closes.
                    app.setPrinterBluetoth(mDeviceAddress);
                    Intent mBackIntent = new Intent();
                    mBackIntent.putExtras(mBundle);

                    setResult(RESULT_OK, mBackIntent);
                    finish();

                }catch (Exception ex){
                    // Any failure is reported to Crashlytics, and the dialog closes without
                    // returning a result.
                    Crashlytics.log("PRINTER BLUETOOTH");
                    Crashlytics.logException(ex);
                    dialog.dismiss();
                    ex.printStackTrace();
                }
            }
        })
                .setNegativeButton("Desvincular", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // removeBond is hidden in the public API, so it is called via reflection
                            device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
                            Method m = device.getClass()
                                    .getMethod("removeBond", (Class[]) null);
                            // A failed call is only logged. The list is not rebuilt either way, so
                            // the device still shows until the screen is created again.
                            m.invoke(device, (Object[]) null);
                        } catch (Exception e) {
                            Log.e("Remove failed",""+e.getMessage());
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Returns true for Up, which simply closes the screen with no result set. Any other item
        // returns whatever the superclass decides.
        boolean flag = true;
        switch(menu.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(menu);
        }
        return flag;
    }
}
