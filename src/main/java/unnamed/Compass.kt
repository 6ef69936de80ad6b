/*
 * Turns accelerometer and magnetometer readings into a compass heading. start registers for both
 * sensors, and each reading replaces the stored vector of its type. Once the two vectors give a
 * usable rotation matrix, every event sends a fresh azimuth to the listener. stop ends the
 * updates.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/** The device's heading from its accelerometer and magnetometer, handed to a listener in degrees (0 north, clockwise). */
class Compass(context: Context) : SensorEventListener {
    fun interface CompassListener {
        fun onNewAzimuth(azimuth: Float)
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The last reading of each sensor, zero until that sensor's first event.
     */
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var listener: CompassListener? = null

    fun setListener(l: CompassListener) {
        listener = l
    }

    fun start() {
        // Unregistering first keeps repeated start calls from registering twice.
        sensorManager.unregisterListener(this)
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) {
            // On a device without one of the sensors, no listener is registered for it.
            sensorManager.getDefaultSensor(type)?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        }
    }

    fun stop() = sensorManager.unregisterListener(this)

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> event.values.copyInto(gravity, endIndex = 3)
            Sensor.TYPE_MAGNETIC_FIELD -> event.values.copyInto(geomagnetic, endIndex = 3)
            else -> return
        }
        val r = FloatArray(9)
        // False while the vectors cannot give a rotation, for example before both sensors have
        // reported; no heading is sent then.
        if (SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            val orientation = FloatArray(3)
            SensorManager.getOrientation(r, orientation)
            // getOrientation gives the azimuth in radians from -π to π. Adding 360 and taking the
            // remainder maps -90° to 270°.
            listener?.onNewAzimuth((Math.toDegrees(orientation[0].toDouble()).toFloat() + 360) % 360)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
