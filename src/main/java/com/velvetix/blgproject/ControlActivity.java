/*
 * Drives a remote device over UDP from a two-stick control screen, turning stick and
 * game-controller positions into comma-separated text commands sent to a host and port kept in
 * preferences. Each stick callback maps its position through the channel's stored rudder range on
 * a pool thread, writes the channel fields, then posts to the main-thread handler. The handler
 * always sends all four channel values together. initData runs on every resume and after a
 * configuration change: it reloads the host, the display labels and the channel table, and sends
 * "sx,". Local broadcasts fill the progress bar and the data label while the screen is in front.
 */
package com.velvetix.blgproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.entity.RadianEntity;
import com.velvetix.blgproject.layout.ConfigLayout;
import com.velvetix.blgproject.layout.PrivacyLayout;
import com.velvetix.blgproject.util.Algorithm;
import com.velvetix.blgproject.util.GetJsonDataUtil;
import com.velvetix.blgproject.util.MyGson;
import com.velvetix.blgproject.util.PreferencesUtil;
import com.velvetix.blgproject.util.ThreadPoolUtil;
import com.velvetix.blgproject.util.UDPClient;
import com.velvetix.blgproject.widget.PlaneControlView;
import com.velvetix.blgproject.widget.TipDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ControlActivity extends Activity implements TipDialog.TipCallBack {
    private static final String TAG = "ControlActivity";
    Button kaipao, kaipao2, reweb;
    private ProgressBar pb_dl;
    private TextView dataTV, dataCompanyTV;
    private PlaneControlView powerCtl;
    private PlaneControlView orienCtl;
    private long mExitTime;

    private SwitchCompat sensorSC;
    private SwitchCompat meswitchSC;

    private boolean isSensorMode = false;

    /**
     * Last value sent for each channel, read by every handler message; 50 is the midpoint of the
     * default 0..100 range until initData or a stick moves them.
     */
    private int lx = 50;
    private int ly = 50;
    private int rx = 50;
    private int ry = 50;

    /**
     * One entry per channel, read by index 0..3 as lx, ly, rx, ry; the stick and controller code
     * only maps positions while it holds exactly four.
     */
    private List<ConfigureEntity> configureEntityList = new ArrayList<>();

    /**
     * Created while the activity is built, so it is tied to the main looper and handleMessage runs
     * on the UI thread even when posted from a pool thread. The message content is ignored: every
     * post sends the current four fields, so one message carries both sticks' latest values.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Example: at the default midpoints this builds "lx50,ly50,rx50,ry50,".
            String message = "lx" + lx + "," + "ly" + ly + "," + "rx" + rx + "," + "ry" + ry + ",";
            Log.d(TAG, "handleMessage--message---" + message);
            sendMsg(message, iphost, Integer.parseInt(porthost));
        }
    };

    private IntentFilter filter;
    String iphost, porthost;
    //数据名称
    String dataCompany, dataName;
    /**
     * Set in onCreate before onResume calls initData, which reads preferences through it.
     */
    public static Context context;
    public static String DATACOMPANY1 = "DATA_COMPANY1";
    public static String DATANAME1 = "DATA_NAME1";
    public static final String RADIAN_JSON_NAME = "radian.json";



    /**
     * 拿到数据,对界面进行赋值
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added to the filter in onCreate reach this receiver, and only
            // between onResume and onPause.
            if (action.equals("baogaichejian.blgproject.data")) {
                String mData = intent.getStringExtra("mData");//读取数据,刷新进度条
                if (mData != null) {
                    try {
                        pb_dl.setProgress(Integer.parseInt(mData));
                    } catch (NumberFormatException e) {
                        // A value that is no integer leaves the bar as it is.
                    }
                }
            } else if (action.equals("baogaichejian.blgproject.data2")) {
                String mData2 = intent.getStringExtra("mData2");
                if (mData2 != null) {
                    // With the default labels and an extra of "30" this shows "name1:30%"; the
                    // labels come from initData, so they reflect the last resume.
                    dataTV.setText(dataName + ":" + mData2 + dataCompany);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        context = this;
        initView();

        // Built once here and reused by every registration in onResume.
        filter = new IntentFilter();
        filter.addAction("baogaichejian.blgproject.data");
        filter.addAction("baogaichejian.blgproject.data2");

        //隐私政策提示弹框
        int privacy = (int) PreferencesUtil.getInstance(this).getParam("PRIVACY", 0);
        // PRIVACY stays 0 until tipCallBack with type 1 stores 1, so the dialog comes back on each
        // create until the user accepts.
        if (privacy == 0) {
            //弹出隐私政策提示弹框
            PrivacyLayout privacyLayout = new PrivacyLayout(this);
            privacyLayout.tipShow();
        }
    }

    /**
     * Called from onResume and from tipCallBack type 0, so it has to be repeatable: it only seeds
     * defaults where preferences or tables are empty, and otherwise reloads what is stored.
     */
    private void initData() {
        //如果有配置信息，则获取，否则默认
        iphost = (String) PreferencesUtil.getInstance(this).getParam("SETUP_IP", "");
        // An empty host or port is replaced by the UDPClient defaults and written back, so later
        // reads find a value. The port is kept as a string and parsed on each send.
        if (TextUtils.isEmpty(iphost)) {
            PreferencesUtil.getInstance(this).saveParam("SETUP_IP", UDPClient.serverHost);
            iphost = UDPClient.serverHost;
        }

        porthost = (String) PreferencesUtil.getInstance(this).getParam("SETUP_PROT", "");
        if (TextUtils.isEmpty(porthost)) {
            PreferencesUtil.getInstance(this).saveParam("SETUP_PROT", UDPClient.serverPort + "");
            porthost = UDPClient.serverPort + "";
        }

        // Display labels for the data line; "name1" and "%" are used until a value is stored under
        // these keys.
        dataCompany = (String) PreferencesUtil.getInstance(context).getParam(DATACOMPANY1, "%");
        dataName = (String) PreferencesUtil.getInstance(context).getParam(DATANAME1, "name1");

        configureEntityList = DataSupport.findAll(ConfigureEntity.class);
        // Seeds four channel rows, lx, ly, rx and ry in that order, each with range 0..100 and
        // disjunctor 1, and saves them so later loads find them.
        if (configureEntityList.size() == 0) {
            for (int i = 1; i < 5; i++) {
                ConfigureEntity configureEntity = new ConfigureEntity();
                if (i == 1) {
                    configureEntity.setRoad("lx");
                    configureEntity.setDisjunctor(1);
                } else if (i == 2) {
                    configureEntity.setRoad("ly");
                    configureEntity.setDisjunctor(1);
                } else if (i == 3) {
                    configureEntity.setRoad("rx");
                    configureEntity.setDisjunctor(1);
                } else if (i == 4) {
                    configureEntity.setRoad("ry");
                    configureEntity.setDisjunctor(1);
                }
                configureEntity.setMedian(0);
                //舵量
                configureEntity.setPositiverudder(100);
                configureEntity.setNegativerudder(0);

                //初始默认量
                configureEntity.setRadian(101);
                configureEntity.save();
                configureEntityList.add(configureEntity);
            }
        }

        // Each channel starts at the middle of its range: (positive - negative) / 2 + negative.
        // Example: 80 and 20 give 60 / 2 + 20 = 50; 100 and 1 give 99 / 2 + 1 = 49 + 1 = 50, since
        // integer division drops the half.
        if (configureEntityList.size() == 4) {
            //各通道取舵量中间值
            lx = configureEntityList.get(0).getPositiverudder() - configureEntityList.get(0).getNegativerudder();
            ly = configureEntityList.get(1).getPositiverudder() - configureEntityList.get(1).getNegativerudder();
            rx = configureEntityList.get(2).getPositiverudder() - configureEntityList.get(2).getNegativerudder();
            ry = configureEntityList.get(3).getPositiverudder() - configureEntityList.get(3).getNegativerudder();

            lx = lx / 2;
            ly = ly / 2;
            rx = rx / 2;
            ry = ry / 2;


            lx += configureEntityList.get(0).getNegativerudder();
            ly += configureEntityList.get(1).getNegativerudder();
            rx += configureEntityList.get(2).getNegativerudder();
            ry += configureEntityList.get(3).getNegativerudder();


            // Sent once per initData, after the midpoints are set; it is not sent when the table
            // does not hold four rows.
            String message = "sx,";
            sendMsg(message, iphost, Integer.parseInt(porthost));
        }

        List<RadianEntity> radianEntityList = DataSupport.findAll(RadianEntity.class);
        // The radian table is filled from the radian.json content only when empty, so after the
        // first run the stored rows are used and later changes to the JSON are not loaded.
        if (radianEntityList.size() == 0) {
            GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
            String radianJsonStr = getJsonDataUtil.getJson(this, RADIAN_JSON_NAME);

            Gson gson = new Gson();
            radianEntityList = gson.fromJson(radianJsonStr, new TypeToken<List<RadianEntity>>() {
            }.getType());

            for (int i = 0; i < radianEntityList.size(); i++) {
                radianEntityList.get(i).save();
            }
        }
        // The serialized list only feeds the log line below.
        String radianJsonStr = MyGson.toJson(radianEntityList);
        Log.d(TAG, "initData--radianJsonStr---" + radianJsonStr);
    }

    private void initView() {
        ImageView configIV = (ImageView) findViewById(R.id.iv_menu);
        configIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigLayout configLayout = new ConfigLayout(ControlActivity.this);
                configLayout.tipShow();
            }
        });


        pb_dl = (ProgressBar) findViewById(R.id.pb_dl);
        dataTV = (TextView) findViewById(R.id.tv_data);
        dataCompanyTV = (TextView) findViewById(R.id.tv_data_company);
        kaipao = (Button) findViewById(R.id.kaipao);
        kaipao2 = (Button) findViewById(R.id.kaipao2);
        // Both fire buttons send the same "fire," command to the current host and port.
        kaipao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = "fire,";
                sendMsg(message, iphost, Integer.parseInt(porthost));
            }
        });

        kaipao2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "fire,";
                sendMsg(message, iphost, Integer.parseInt(porthost));
            }
        });

        //控制 rx / ry 通道的摇杆
        powerCtl = (PlaneControlView) findViewById(R.id.power_rocker);
        //控制 lx / ly 通道的摇杆
        orienCtl = (PlaneControlView) findViewById(R.id.orien_rocker);
        // Left stick: x drives channel 0 (lx), y drives channel 1 (ly). The mapping runs on a pool
        // thread and the send goes back through the handler.
        orienCtl.setOnLocaListener(new PlaneControlView.OnLocaListener() {
            @Override
            public void getLocation(final int x, final int y) {
                if (configureEntityList.size() == 4) {
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {

                            // transformdb gets the channel's span (positive minus negative
                            // rudder), the raw position and the disjunctor; its result is then
                            // shifted by the negative rudder so it falls at the channel's lower
                            // bound or above.
                            int lxResult = Algorithm.transformdb(configureEntityList.get(0).getPositiverudder() - configureEntityList.get(0).getNegativerudder(),
                                    x, configureEntityList.get(0).getDisjunctor());
                            int lyResult = Algorithm.transformdb(configureEntityList.get(1).getPositiverudder() - configureEntityList.get(1).getNegativerudder(),
                                    y, configureEntityList.get(1).getDisjunctor());

                            lx = lxResult + configureEntityList.get(0).getNegativerudder();
                            ly = lyResult + configureEntityList.get(1).getNegativerudder();

                            // Posting instead of sending here moves the UDP send onto the main
                            // thread, where the handler also reads rx and ry from the other stick.
                            handler.sendMessage(new Message());
                        }
                    });
                }
            }
        });
        // Right stick: same mapping as the left one, with x on channel 2 (rx) and y on channel 3
        // (ry).
        powerCtl.setOnLocaListener(new PlaneControlView.OnLocaListener() {
            @Override
            public void getLocation(final int x, final int y) {

                if (configureEntityList.size() == 4) {
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {

                            int rxResult = Algorithm.transformdb(configureEntityList.get(2).getPositiverudder() - configureEntityList.get(2).getNegativerudder(),
                                    x, configureEntityList.get(2).getDisjunctor());
                            int ryResult = Algorithm.transformdb(configureEntityList.get(3).getPositiverudder() - configureEntityList.get(3).getNegativerudder(),
                                    y, configureEntityList.get(3).getDisjunctor());

                            rx = rxResult + configureEntityList.get(2).getNegativerudder();
                            ry = ryResult + configureEntityList.get(3).getNegativerudder();

                            handler.sendMessage(new Message());
                        }
                    });
                }
            }
        });
        // isSensorMode is changed only by this button; the sensor switch below sets the left
        // stick's mode directly.
        findViewById(R.id.sensor_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSensorMode) {
                    orienCtl.setControlMode(1);
                    isSensorMode = true;
                } else {
                    // The stick is moved back before leaving mode 1, so it does not keep the
                    // position mode 1 put it in.
                    orienCtl.moveBack();
                    orienCtl.setControlMode(0);
                    isSensorMode = false;
                }
            }
        });
        meswitchSC = (SwitchCompat) findViewById(R.id.sc_meswitch);
        // Sends "on," or "off," each time the switch changes.
        meswitchSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String message = "on,";
                    sendMsg(message, iphost, Integer.parseInt(porthost));
                } else {
                    String message = "off,";
                    sendMsg(message, iphost, Integer.parseInt(porthost));
                }
            }
        });
        sensorSC = (SwitchCompat) findViewById(R.id.sc_sensor);
        sensorSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    orienCtl.setControlMode(1);
                } else {
                    orienCtl.moveBack();
                    orienCtl.setControlMode(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume--dsf---");

        // Paired with unregisterListener in onPause, so the left stick gets no listener events
        // while the screen is in the background.
        orienCtl.registerListener();

        //广播
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        // Runs after the receiver is registered, so the "sx," and later sends use values reloaded
        // on this resume.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        orienCtl.unregisterListener();

        //广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        // Released on each pause; the next send after a resume goes through getUDPClient again.
        UDPClient.getUDPClient(this).release();
    }

    /**
     * All commands pass through here. The port is parsed from the stored string by each caller, so
     * a stored port that is not a number throws NumberFormatException there.
     */
    private void sendMsg(String message, String serverHost, final int serverPort) {
        Log.d(TAG, "sendMsg-----msg" + message);
        Log.d(TAG, "sendMsg-----serverHost" + serverHost);
        Log.d(TAG, "sendMsg-----serverPort" + serverPort);
        UDPClient.getUDPClient(this).sendMsg(message, serverHost, serverPort);
    }

    @Override
    public void tipCallBack(Object result, Integer type) {
        // Type 0 comes after the rudder settings change, and rerunning initData reloads the
        // channel table and recenters the channels. Type 1 carries the privacy answer as an
        // Integer: 0 closes the screen, any other value stores PRIVACY as 1.
        if (type == 0) {//设置舵量回调
            initData();
        } else if (type == 1) {
            int privacy = (int) result;
            if (privacy == 0) {
                finish();
            } else {
                PreferencesUtil.getInstance(this).saveParam("PRIVACY", 1);
            }
        }
    }

    /**
     * 双击返回退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the toast. A second press
            // within 1000 ms finishes the activity. Returning true keeps the back key from
            // reaching the default handler either way.
            if ((System.currentTimeMillis() - mExitTime) < 1000) {
                //销毁当前Activity
                finish();
            } else {
                Toast.makeText(this, "连按二次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Wheel, gas and brake axes are scaled to 0..180 values centred on 90. Wheel -1..1 gives x
        // 0..180. Gas 0..1 gives y 90..180. Brake 0..1 gives z 90..0, so the two pedals push ly in
        // opposite directions.
        int x = (int) (event.getAxisValue(MotionEvent.AXIS_WHEEL) * 90) + 90;
        int y = (int) (event.getAxisValue(MotionEvent.AXIS_GAS) * 90 + 90);
        int z = (int) (90 - event.getAxisValue(MotionEvent.AXIS_BRAKE) * 90);
        int lxResult = Algorithm.transformdb(configureEntityList.get(0).getPositiverudder() - configureEntityList.get(0).getNegativerudder(),
                x, configureEntityList.get(0).getDisjunctor());
        int lyResult;
        // Brake is used only when it alone is pressed. Example: brake at 1.0 with gas released
        // gives y = 90, z = 0, so ly maps 0. With gas at 0.5 y is 135 and is used. With both
        // pedals pressed or both released, y is used.
        if (y == 90 && z != 90) {
            lyResult = Algorithm.transformdb(configureEntityList.get(1).getPositiverudder() - configureEntityList.get(1).getNegativerudder(),
                    z, configureEntityList.get(1).getDisjunctor());
        } else if (y != 90 && z == 90) {
            lyResult = Algorithm.transformdb(configureEntityList.get(1).getPositiverudder() - configureEntityList.get(1).getNegativerudder(),
                    y, configureEntityList.get(1).getDisjunctor());
        } else {
            lyResult = Algorithm.transformdb(configureEntityList.get(1).getPositiverudder() - configureEntityList.get(1).getNegativerudder(),
                    y, configureEntityList.get(1).getDisjunctor());
        }
        // Same shift as the sticks; rx and ry are left as they are, so the handler resends the
        // right stick's last values.
        lx = lxResult + configureEntityList.get(0).getNegativerudder();
        ly = lyResult + configureEntityList.get(1).getNegativerudder();
        handler.sendMessage(new Message());

        return super.onGenericMotionEvent(event);
    }


}
