/*
 * A joystick view that turns the knob's offset from its middle into two values from 0 to 180, 90
 * at rest, and hands them to an OnLocaListener. onSizeChanged fixes the centre, knob radius and
 * stroke. Touches in mode 0 and accelerometer readings in mode 1 both go through moveTo, which
 * clamps the offset to the stroke, redraws and reports. moveBack recentres and reports 90, 90, and
 * tilt only arrives between registerListener and unregisterListener.
 */
package com.velvetix.blgproject.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆控件：触摸或重力感应移动摇杆，按0~180上报位置，中间为90
 */
public class PlaneControlView extends View implements SensorEventListener {

    private Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //底盘
    private Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //摇杆
    private float centerX, centerY;
    private float knobRadius;
    /**
     * How far the knob centre may move from the middle; this distance is full stroke, 0 or 180.
     */
    private float stroke;
    private float knobX, knobY;   //摇杆相对中心的偏移
    private int controlMode = 0;  //0 触摸，1 重力感应
    private OnLocaListener onLocaListener;
    private SensorManager sensorManager;

    public PlaneControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.parseColor("#B0BEC5"));
        knobPaint.setColor(Color.parseColor("#37474F"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        knobRadius = Math.min(w, h) / 6f;
        // Stroke is a third of the shorter side, so the knob's edge can reach the base's edge: a
        // 300 by 240 view gives knob radius 40, stroke 80 and a base of radius 120.
        stroke = Math.min(w, h) / 2f - knobRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, stroke + knobRadius, basePaint);
        canvas.drawCircle(centerX + knobX, centerY + knobY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In tilt mode touches are not consumed, so the knob follows only the accelerometer.
        if (controlMode != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX() - centerX, event.getY() - centerY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveBack();
                break;
        }
        // Claiming the down event is what makes the following move and up events arrive here.
        return true;
    }

    /**
     * Moves the knob by (dx, dy) from the middle, kept inside the base, and reports where it is.
     */
    private void moveTo(float dx, float dy) {
        // Stroke stays 0 until the view is sized; returning here avoids dividing by it.
        if (stroke <= 0) {
            return;
        }
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Offsets past the stroke are scaled back along the same direction: with stroke 80, (120,
        // 0) becomes (80, 0) and reports x 180.
        if (distance > stroke) {
            dx = dx * stroke / distance;
            dy = dy * stroke / distance;
        }
        knobX = dx;
        knobY = dy;
        // With stroke 80, dx 40 gives x = round(90 + 45) = 135; screen y grows downward, so dy -80
        // gives y 180.
        invalidate();
        // Right and up go towards 180.
        report(Math.round(90 + dx / stroke * 90), Math.round(90 - dy / stroke * 90));
    }

    /**
     * 摇杆回中
     */
    public void moveBack() {
        knobX = 0;
        knobY = 0;
        invalidate();
        report(90, 90);
    }

    private void report(int x, int y) {
        if (onLocaListener != null) {
            onLocaListener.getLocation(x, y);
        }
    }

    /**
     * Modes other than 0 and 1 make the stick ignore both touch and tilt; changing the mode does
     * not recentre the knob.
     */
    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public void registerListener() {
        // Without an accelerometer nothing is registered and the stick moves only by touch.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterListener() {
        // Does nothing if registerListener was never called.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (controlMode != 1) {
            return;
        }
        // In landscape the device's y axis runs along the screen's width and its x axis along the
        // height. Full tilt (one g along an axis) is full stroke.
        moveTo(event.values[1] / SensorManager.GRAVITY_EARTH * stroke,
                event.values[0] / SensorManager.GRAVITY_EARTH * stroke);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnLocaListener(OnLocaListener onLocaListener) {
        this.onLocaListener = onLocaListener;
    }

    public interface OnLocaListener {
        void getLocation(int x, int y);
    }
}
