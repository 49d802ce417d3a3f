/*
 * Stand-in: the BLE SIM maker's phone-model server (app-admin .../bluetoothPower/query.do), which
 * tells the com.valrevia.sim SDK whether on a phone model it may switch Bluetooth off again when it
 * closes, cannot be had here. This one answers from its own table of phone models (empty at start:
 * every model answers "not powered" until setPowered names it); a request without a model gets code 1.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BluetoothPowerServer {

	private static final Map<String, Boolean> MODELS = new ConcurrentHashMap<>();

	private BluetoothPowerServer() {
	}

	static void register() {
		// the SDK names ".../app-admin//app/..."; its HTTP client sends the path with one slash
		Servers.add("/app-admin/app/bluetoothPower/query.do", exchange -> {
			String model = Servers.form(exchange).get("mobileType");
			String json = model == null || model.isEmpty() ? "{\"code\":1}"
					: "{\"code\":0,\"powered\":" + MODELS.getOrDefault(model, false) + "}";
			Servers.reply(exchange, 200, "application/json", json);
		});
	}

	/** Records whether the SDK may switch Bluetooth off on phones of this model. */
	public static void setPowered(String model, boolean powered) {
		MODELS.put(model, powered);
	}
}
