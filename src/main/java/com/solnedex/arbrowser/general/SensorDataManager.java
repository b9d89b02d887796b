/*
 * Tracks device orientation as a 4x4 rotation matrix, orientation angles and accelerometer
 * readings. In tablet mode it listens to the magnetic and accelerometer sensors, smooths each with
 * a low-pass filter and then a scalar Kalman-style step, and rebuilds the matrix from the two
 * estimates. Otherwise it listens to the rotation vector and the accelerometer, takes the matrix
 * straight from the rotation vector and keeps raw accelerometer values. onSensorChanged routes
 * each event, and the synchronized getters read the shared arrays. Values change only between
 * startSensorReading and stopSensorReading.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//A class for getting mobile's sensors data 
class SensorDataManager implements SensorEventListener {

	private final SensorManager mSensorManager;
	/**
	 * getDefaultSensor returns null for any sensor type the device lacks.
	 */
	private final Sensor sensorAccelerometer,sensorMagnetic,rotationSensor;
	
	/////variables required for
	//kalman filter calculations for acceleration and magnitude values
	double accelerationProcess_noise=0.92,accelerationMeasurment_noise=90,
		   magnetude_process_noise=0.91,magnetude_measurment_noise=80,
		   accelerationErrorEst,accelerationGain,
		   magnitudeErrorEst,magnitudeGain;

	///variables for storing orientation, acceleration and magnetic values
	private float[] mRotationMatrix = new float[16];
	/**
	 * Azimuth, pitch and roll in radians, refilled by getOrientationAroundChoosenAxis.
	 */
	private float[] mOriantationValues = new float[3];
	private float[] AccelerometerValues = new float[3];
	/**
	 * The filtered arrays hold low-pass state, and the estimation arrays hold the Kalman estimates
	 * that calculateRotatiomMatrix feeds to getRotationMatrix.
	 */
	private float[] filteredAccelerometerValues = new float[3];
	private float[] estimationAccelerometerValues = new float[3];
	private float[] MagnitudeValues = new float[3];
	private float[] filteredMagnitudeValues = new float[3];
	private float[] estimationMagnitudeValues = new float[3];

	private Context mContext;
	private boolean isTablet=false;
	
	/**
	 * Fixed reference for getAngleChange in getOriantationAroundYAxis. Only entries 6 (-1) and 15
	 * (1) are non-zero.
	 */
	final float referenceRotationMatrix[] = {
											   0.0f,  0.0f,  0.0f,  0.0f,
											   0.0f,  0.0f,  -1.0f,  0.0f,
											   0.0f,  0.0f,  0.0f,  0.0f,
											   0.0f,  0.0f,  0.0f,  1.0f,
											};

	/**
	 * Scratch output of getAngleChange, overwritten on each call.
	 */
	float[] angleChangeValues=new float[3];
	
	public SensorDataManager(Context context,boolean deviceType) {
		
		isTablet=deviceType;
		mContext = context;
		mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		
		sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		rotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		
		///////initialize entries of the rotation matrix
		mRotationMatrix[0] = 1.0f;
        // Identity diagonal, so the getters report a neutral orientation before the first sensor
        // event.
        mRotationMatrix[5] = 1.0f;
        mRotationMatrix[10] = 1.0f;
        mRotationMatrix[15] = 1.0f;
		
	}

	/**
	 * Holds the object lock while the matrix is rewritten, so synchronized getters do not run in
	 * the middle of an update.
	 */
	private synchronized void calculateRotatiomMatrix() {
		
		// Compute the rotation matrix: merges and translates the data
		// from the accelerometer and magnetic sensor into an orientation
		// matrix. Results are returned in the first array.
		SensorManager.getRotationMatrix(mRotationMatrix,null,
												   estimationAccelerometerValues,
												   estimationMagnitudeValues);
		
	}

	private void kalman_calculation_Acceleration(float[] estimationValues,
												 float[] currentValues) {
		
		// One gain is shared by all three axes. The error grows by the process noise, gain =
		// error/(error+measurement noise), each axis moves that fraction toward the reading, and
		// the error shrinks by (1-gain). From error 0: error 0.92, gain ≈0.0101, an estimate of 0
		// with reading 10 becomes ≈0.101, and the error becomes ≈0.911.
		accelerationErrorEst+=accelerationProcess_noise;
		accelerationGain=accelerationErrorEst/(accelerationErrorEst
											+accelerationMeasurment_noise);
		
		for (int i=0;i<3;i++){
			
			estimationValues[i]+= accelerationGain*
							(currentValues[i]-estimationValues[i]);
		}
		
		accelerationErrorEst=(1-accelerationGain)*accelerationErrorEst;
	}
	
	private void kalman_calculation_Magnitude(float[] estimationValues,
			 									float[] currentValues) {
		
		// Same step as for acceleration, using the magnetic noise values 0.91 and 80.
		magnitudeErrorEst+=magnetude_process_noise;
		magnitudeGain=magnitudeErrorEst/(magnitudeErrorEst
										 +magnetude_measurment_noise);
		
		for (int i=0;i<3;i++){
			
			estimationValues[i]+= magnitudeGain*
							(currentValues[i]-estimationValues[i]);
		}
		
		magnitudeErrorEst=(1-magnitudeGain)*magnitudeErrorEst;
	}

	
	private synchronized void saveAccelerometerValues(SensorEvent event) {
		
		// Keeps a reference to the event's own values array.
		AccelerometerValues=event.values;
		
		// Only tablet mode filters. Otherwise the raw values are what
		// getAccelerometerValueAroundChoosenAxis returns.
		if (isTablet){
			
			// lowPassFilter updates the filter array in place and returns it, so the field keeps
			// the same object.
			filteredAccelerometerValues=lowPassFilter(AccelerometerValues,filteredAccelerometerValues);
			kalman_calculation_Acceleration(estimationAccelerometerValues,filteredAccelerometerValues);
		}
	}

	private synchronized void saveCurrentRotationMatrix(SensorEvent event) {
		// Rotation-vector path: the framework converts the vector into the 16-entry matrix
		// directly, with no filtering.
		SensorManager.getRotationMatrixFromVector(mRotationMatrix,event.values);
	}
	
	
	
	private synchronized void saveMagnitudeValues(SensorEvent event) {
		
		MagnitudeValues=event.values;
	
		// No tablet check is made here because the magnetic sensor is registered only in tablet
		// mode.
		filteredMagnitudeValues=lowPassFilter(MagnitudeValues,filteredMagnitudeValues);
		kalman_calculation_Magnitude(estimationMagnitudeValues,filteredMagnitudeValues);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if (event.sensor.getType()==Sensor.TYPE_ROTATION_VECTOR){
			
			saveCurrentRotationMatrix(event);
			
		}else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			saveAccelerometerValues(event);
			
			// Outside tablet mode the matrix comes from the rotation vector, so accelerometer
			// events only refresh the stored reading.
			if (!isTablet) {
				
				return;
			}

			/////calculate the rotation matrix according to the sensor type
			calculateRotatiomMatrix();

		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			
			saveMagnitudeValues(event);
			calculateRotatiomMatrix();
		}
	}

	protected float[] lowPassFilter(float[] current,float[] filtered) {
		
		// With no filter state, the reading itself is returned.
		if (filtered==null){
			
			return current;
		}
		
		// Each axis becomes 0.925*filtered + 0.075*current, written in place. From 0
		// with readings of 10: 0.75, then about 1.44. filtered must be at least as long as
		// current.
		float alpha=0.925f;
		
		for (int i=0;i<current.length;i++){
			filtered[i]=alpha*filtered[i]+(1-alpha)*current[i];
		}
		
		return filtered;
	}
	
	public synchronized float getAccelerometerValueAroundChoosenAxis(int axis){
		
		if (isTablet){
			
			// axis must be 0, 1 or 2.
			return estimationAccelerometerValues[axis];
		}
		
		return AccelerometerValues[axis];
	}
	
	public synchronized float[] getCurrentRotationMatrix(){
		
		// Returns the internal array itself, so later sensor events change what the caller holds.
		return mRotationMatrix;
	}
	
	public synchronized double getOriantationAroundYAxis(){
		
		// Element 2 of the angle change between the current matrix and the fixed reference,
		// converted to degrees.
		SensorManager.getAngleChange(angleChangeValues,mRotationMatrix,referenceRotationMatrix);
		
		return GeoUtils.radToDegrees(angleChangeValues[2]);
		
	}
	
	public synchronized double getOrientationAroundChoosenAxis(int axis){
		
		// getOrientation fills azimuth, pitch and roll at indices 0, 1 and 2.
		SensorManager.getOrientation(mRotationMatrix, mOriantationValues);
		
		return GeoUtils.radToDegrees(mOriantationValues[axis]);
	}
	
	public void startSensorReading(){
		
		if (isTablet){
			
			// The sensor pair chosen here by isTablet must match what stopSensorReading
			// unregisters. The accelerometer is registered in both modes.
			mSensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_FASTEST);
		}else{
			mSensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_FASTEST);	
		}
		
		mSensorManager.registerListener(this,sensorAccelerometer, SensorManager.SENSOR_DELAY_FASTEST); 
	}

	public void stopSensorReading(){
		
		if (isTablet){
			
			// Uses the same isTablet test as startSensorReading, so exactly the registered pair is
			// removed.
			mSensorManager.unregisterListener(this,sensorMagnetic);
		}else{
			
			mSensorManager.unregisterListener(this, rotationSensor);
		}
		
		mSensorManager.unregisterListener(this,sensorAccelerometer);
	}
}
