package com.elralor.octomodulator.octomodulator;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

//Clase para comprobar cada poco tiempo si el dispositivo está conectado y/o bloqueado
public class UsbDeviceMonitor implements Runnable {

	private UsbManager usbManager = null;
	private UsbInterface usbInterface;
	private UsbDeviceConnection connection;

	private boolean	connected = false;
	//Objetos propios para usarlos como cerrojo
	private volatile Boolean running = new Boolean(true);
	private Boolean busy = new Boolean(false);
	private Integer connectionState = new Integer(0);
	private Handler handler = null;

	//driver
	OctoFrameDriver driver;

	//Configuración (incluido el estado de bloqueo) leido del dispositivo
	ModulatorConfig config;
    /**
     * Holds getDeviceType() * 100 + getPayloadSize(), updated by each poll. For example, type 5
     * with payload 20 gives 520.
     */
    int reference;

	//Estandar
	byte standard;
	//Selección
    byte selection;
	//Tipo de muesca
    byte lte;

	// Versión del firmware, mostrada en Acerca de; el sondeo no la trae, así que nada la asigna
	byte versionMajor;
	byte versionMinor;
	byte versionPatch;

	//Constructor
	UsbDeviceMonitor(Handler handler) {
		this.handler = handler;
		standard = 0;
		selection = 0;
		lte = 0;
		config = new ModulatorConfig();
	}

	//Métodos sincronizados para manejo de variables compartidas
	private boolean isRunning() {
		synchronized (running) {
			return running;
		}
	}

	private void setRunning() {
		synchronized (running) {
			running = true;
		}
	}

	private void clearRunning() {
		synchronized (running) {
			running = false;
		}
	}

	/**
	 * Sends one last poll only while connected, and a failure there is only printed. Unlike
	 * release(), this does not stop the driver. lte keeps its last value.
	 */
	public void disconnect() {
		if (connected) {
			try {
				poll();
			} catch (ModulatorException ex) {
				ex.printStackTrace();
			}
		}
		clearRunning();
		connected = false;
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
		}
		usbManager = null;
		connection = null;
		usbInterface = null;
		standard = 0;
		selection = 0;
	}

	//Finaliza la comunicación con el dispositivo
	public void release() {
		// Clearing running first makes run() leave its loop on its next check.
		clearRunning();
		if (driver != null) {
			driver.stop();
		}
		connected = false;
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
		}
		usbManager = null;
		connection = null;
		usbInterface = null;
		standard = 0;
		selection = 0;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isLocked() {
		// Bit 0 of reserved is the lock flag. A poll sets it from lockState, and so does
		// lockUnit().
		return ((config.reserved & 1) != 0);
	}

	public boolean isPasswordLocked() {
		// Bit 1 of reserved is the password lock. It can be set together with bit 0.
		return ((config.reserved & 2) != 0);
	}

	public boolean isBusy() {
		synchronized (busy) {
			return busy;
		}
	}

	//Envía la clave al dispositivo y actualiza el estado de bloqueo
	public int lockUnit(String password) throws ModulatorException {
		// Every driver call holds the driver lock so it cannot interleave with the polling thread.
		// connect() must have run first, or driver is null and this throws NullPointerException.
		synchronized (driver) {
			OctoFrameDriver.LockReply reply = driver.sendPassword(password);
			if (reply == null) {
				throw new ModulatorException("[Lock] Error al bloquear la unidad. Error:"
						+ driver.getLastError());
			}

			// The lock bits are overwritten with the reply, so isLocked() and isPasswordLocked()
			// show the new state at once.
			config.reserved = reply.lockState;
			if (reply.accepted == 1) {
				// Returns 1 only when the reply's accepted value is exactly 1, and 0 otherwise.
				return 1;
			}
		}

		return 0;
	}

	//Lee la configuración del dispositivo
	public void readConfig () throws ModulatorException {
		synchronized (driver) {
			// readBlock fills config in place. Any nonzero return means failure.
			if (driver.readBlock(config) != 0) {
				//Error al leer la configuración
				throw new ModulatorException("[ReadConfig] Error al leer la configuración. Error:"
						+ driver.getLastError());
			}
		}
	}

	//Método para escribir el estado de la conexión
	public void setConnectionState(int state) {
		synchronized (connectionState) {
			connectionState = state;
		}
	}

	//Establece el dispositivo
	public void connect(Context context, UsbDevice device) throws ModulatorException,
			InvalidReferenceException {

		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		usbInterface = device.getInterface(0);
		connection = usbManager.openDevice(device);
		if (connection == null) {
			//Error al obtener el objeto connection
			throw new ModulatorException("[SetUsbDevice] UsbDeviceConnection is null");
		} else {
			// force = true makes Android detach a kernel driver holding the interface. If the
			// claim fails, the connection is closed before throwing.
			if (!connection.claimInterface(usbInterface,true)) {
				//Error al reclamar el dispositivo
				connection.close();
				throw new ModulatorException("[SetUsbDevice] UsbDeviceConnection.claimInterface " +
                        "is false");
			}
		}

		// The order matters here. Build the driver, poll to learn reference, validate it, read
		// config, and only then mark connected.
		setRunning();
		setConnectionState(0);
		driver = new OctoFrameDriver(connection,usbInterface);
		try {
			pollLongTime();
			if (!ReferenceConfig.isValidReference(reference)) {
				//Referencia no válida
				disconnect();
				throw new InvalidReferenceException("Invalid reference: " + reference);
			}
			readConfig();
		} catch (ModulatorException e) {
			// A failed poll or read frees the interface and the connection too.
			release();
			throw e;
		}
		// This is set last, so a failure anywhere above leaves the monitor reported as
		// disconnected.
		connected = true;
	}

	//Pooling del dispositivo
	public void poll() throws ModulatorException {
		synchronized (driver) {
			OctoFrameDriver.DeviceInfo deviceInfo = driver.readDeviceInfo();
			if (deviceInfo == null) {
				throw new ModulatorException("[Sondeo] Error al sondear. " +
						"Error:" + driver.getLastError());
			} else {
			 	// For example, device type 5 with payload size 20 gives reference 520.
			 	reference = (driver.getDeviceType() * 100) + driver.getPayloadSize();
				// reserved takes lockState, which carries the lock bits read by isLocked() and
				// isPasswordLocked().
				config.reserved = deviceInfo.lockState;
				standard = deviceInfo.standard;
				selection = deviceInfo.selection;
				lte = deviceInfo.lte;
			}
		}
	}

	//Pooling del dispositivo con timeout largo
	public void pollLongTime() throws ModulatorException {
		synchronized (driver) {
			// This does the same as poll() but uses readDeviceInfoSlow().
			OctoFrameDriver.DeviceInfo deviceInfo = driver.readDeviceInfoSlow();
			if (deviceInfo == null) {
				throw new ModulatorException("[sondeo_long_time] Error al sondear. " +
						"Error:" + driver.getLastError());
			} else {
				reference = (driver.getDeviceType() * 100) + driver.getPayloadSize();
				config.reserved = deviceInfo.lockState;
				standard = deviceInfo.standard;
				selection = deviceInfo.selection;
				lte = deviceInfo.lte;
			}
		}
	}

	//Actualiza la configuración
	public void updateConfig(ModulatorConfig config) throws ModulatorException {
		synchronized (driver) {
			// This calls writeBlock, while writeConfig() calls the driver's writeConfig. Any
			// nonzero result is reported as an exception.
			if (driver.writeBlock(config) != 0) {
				throw new ModulatorException("[updateConfig] Error al actualizar la configuración. " +
						"Error:" + driver.getLastError());
			}
		}
	}

	//Escritura de la configuración
	public void writeConfig(ModulatorConfig config) throws ModulatorException {
		synchronized (driver) {
			if (driver.writeConfig(config) != 0) {
				throw new ModulatorException("[WriteConfig] Error al escribir la configuración. " +
						"Error:" + driver.getLastError());
			}
		}
	}

	@Override
	public void run() {
		// The device is polled about every 500 ms while running is set and busy is clear. An
		// interrupt does not end the loop; only clearRunning() does.
		while (isRunning()) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException ignore){
			}
			if (!isBusy()) {
				try {
					pollLongTime();
					// Message codes are 1 for locked, 2 for password-locked, and 0 for unlocked.
					// Lock takes priority when both bits are set.
					if (isLocked()) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						if (isPasswordLocked())
							handler.obtainMessage(2).sendToTarget();
						else
							handler.obtainMessage(0).sendToTarget();
					}
				} catch (ModulatorException ignore) {

				}
			}
		}
	}
}
