package pe.telbelix.restaurante.DATA;

/**
 * Nombre y direccion de un dispositivo Bluetooth apareado, para la lista de impresoras.
 */
public class BluetoothDevicePaired {
    private String name;
    private String address;

    public BluetoothDevicePaired(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
