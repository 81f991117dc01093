/*
 * Shows the settings dialog. init fills the UDP address, port and label fields from preferences,
 * and fills the lx, ly, rx and ry rows from their stored ConfigureEntity records. saveData runs
 * from the back icon or the back key and validates the address and port before writing them and
 * the labels to preferences. It refuses to go on if any row's minimum exceeds its maximum, and
 * otherwise starts four background writes, one per row. Each write posts a message to
 * saveDataHandler, and completeNum counts saveNum down from 4, so tipCloseAndReturn(0) is called
 * only after all four have reported back.
 */
package com.velvetix.blgproject.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetix.blgproject.R;
import com.velvetix.blgproject.WebActivity;
import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.util.DBUtil;
import com.velvetix.blgproject.util.InputFilterMinMax;
import com.velvetix.blgproject.util.IpUtil;
import com.velvetix.blgproject.util.PreferencesUtil;
import com.velvetix.blgproject.util.ThreadPoolUtil;
import com.velvetix.blgproject.util.UDPClient;
import com.velvetix.blgproject.widget.TipDialog;

/**
 * 设置页面
 */
public class ConfigLayout extends TipDialog {

    /**
     * Preference keys that init reads and saveData writes. The port is kept as text, not as an
     * int.
     */
    public static String SETUPIP = "SETUP_IP";          //ip默认key
    public static String SETUPPROT = "SETUP_PROT";      //端口默认key
    public static String DATANAME1 = "DATA_NAME1";      //数据名称1默认key
    public static String DATANAME2 = "DATA_NAME2";      //数据名称2默认key
    public static String DATACOMPANY1 = "DATA_COMPANY1";  //数据单位1默认key
    public static String DATACOMPANY2 = "DATA_COMPANY2";  //数据单位2默认key
    public final static String SETTING_MEDIAN = "median";//中值默认key

    /**
     * Number of row writes still outstanding. saveData resets it to 4 because each successful save
     * starts exactly four tasks, and completeNum closes the dialog when it reaches 0.
     */
    private int saveNum = 4;

    ImageView backIV;   //返回按钮
    EditText lxMaxET;    //lx最大值
    EditText lyMaxET;    //ly最大值
    EditText rxMaxET;    //rx最大值
    EditText ryMaxET;   //ry最大值
    EditText lxMinET;    //lx最小值
    EditText lyMinET;    //ly最小值
    EditText rxMinET;    //rx最小值
    EditText ryMinET;   //ry最小值
    EditText dataNameET1;   //数据名称1
    EditText dataNameET2;   //数据名称2
    EditText dataCompanyET1; //数据单位1
    EditText dataCompanyET2; //数据单位2
    TextView privacyTV; //条款

    SwitchCompat lxMaxSC;   //lx断续器开关
    SwitchCompat lyMaxSC;   //ly断续器开关
    SwitchCompat rxMaxSC;   //rx断续器开关
    SwitchCompat ryMaxSC;   //ry断续器开关
    EditText configIpET;        //设置页面udp的ip地址
    EditText configProtET;      //设置页面udp的端口号


    /**
     * Used for preferences, toasts and starting WebActivity.
     */
    Context context;        //上下文

    /**
     * Wires the back key to saveData before init looks up the views. Because the dialog is made
     * non-cancelable, neither back nor an outside touch can close it directly.
     */
    public ConfigLayout(Context context) {
        super(context, R.layout.layout_config, 0);
        this.context = context;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK://返回键
                        // Runs the save once per press, on its key-down. The key-up and the repeats
                        // sent while the key is held are ignored.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            saveData();
                        }
                        // Returning false leaves the key unconsumed. Since setCancelable(false) is
                        // set below, the dialog still stays open, and it closes only through
                        // completeNum once the writes finish.
                        return false;
                    default:
                        return false;
                }
            }
        });
        dialog.setCancelable(false);
        init();
    }

    private void init() {
        backIV = (ImageView) dialog.findViewById(R.id.iv_back);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        lxMaxET = (EditText) dialog.findViewById(R.id.et_lx_max);
        lyMaxET = (EditText) dialog.findViewById(R.id.et_ly_max);
        rxMaxET = (EditText) dialog.findViewById(R.id.et_rx_max);
        ryMaxET = (EditText) dialog.findViewById(R.id.et_ry_max);
        lxMinET = (EditText) dialog.findViewById(R.id.et_lx_min);
        lyMinET = (EditText) dialog.findViewById(R.id.et_ly_min);
        rxMinET = (EditText) dialog.findViewById(R.id.et_rx_min);
        ryMinET = (EditText) dialog.findViewById(R.id.et_ry_min);
        dataNameET1 = (EditText) dialog.findViewById(R.id.et_data_name1);
        dataNameET2 = (EditText) dialog.findViewById(R.id.et_data_name2);
        dataCompanyET1 = (EditText) dialog.findViewById(R.id.et_data_company1);
        dataCompanyET2 = (EditText) dialog.findViewById(R.id.et_data_company2);
        privacyTV = (TextView) dialog.findViewById(R.id.tv_privacy);
        // setFlags replaces the paint's flags with just the underline flag, so the clause text is
        // drawn underlined as a link to WebActivity.
        privacyTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                context.startActivity(intent);
            }
        });

        // If a label was never saved, the field shows the fallback: "name1" or "name2" for names
        // and "%" for units.
        String dataName1 = (String) PreferencesUtil.getInstance(context).getParam(DATANAME1, "name1");
        dataNameET1.setText("" + dataName1);

        String dataName2 = (String) PreferencesUtil.getInstance(context).getParam(DATANAME2, "name2");
        dataNameET2.setText("" + dataName2);

        String dataCompany1 = (String) PreferencesUtil.getInstance(context).getParam(DATACOMPANY1, "%");
        dataCompanyET1.setText("" + dataCompany1);

        String dataCompany2 = (String) PreferencesUtil.getInstance(context).getParam(DATACOMPANY2, "%");
        dataCompanyET2.setText("" + dataCompany2);

        // Each of the eight min/max fields gets an InputFilterMinMax built with bounds 0 and 225.
        // setFilters replaces any filters already set on the field.
        lxMaxET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        lyMaxET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        rxMaxET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        ryMaxET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        lxMinET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        lyMinET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        rxMinET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        ryMinET.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 225.0F)});
        lxMaxSC = (SwitchCompat) dialog.findViewById(R.id.sc_lx_max);
        lyMaxSC = (SwitchCompat) dialog.findViewById(R.id.sc_ly_max);
        rxMaxSC = (SwitchCompat) dialog.findViewById(R.id.sc_rx_max);
        ryMaxSC = (SwitchCompat) dialog.findViewById(R.id.sc_ry_max);
        configIpET = (EditText) dialog.findViewById(R.id.et_config_ip);
        configProtET = (EditText) dialog.findViewById(R.id.et_config_prot);
        // Without a saved address or port, the fields show UDPClient's serverHost and serverPort.
        // The port is turned into a String because the preference is read back and cast as a
        // String.
        String configIp = (String) PreferencesUtil.getInstance(context).getParam(SETUPIP, UDPClient.serverHost);
        configIpET.setText(configIp);
        String configProt = (String) PreferencesUtil.getInstance(context).getParam(SETUPPROT, UDPClient.serverPort + "");
        configProtET.setText("" + configProt);

        // When a row has no stored record, its two fields and switch keep whatever the layout
        // gives them.
        final ConfigureEntity lxConfigure = DBUtil.getConfigure("lx");
        final ConfigureEntity lyConfigure = DBUtil.getConfigure("ly");
        final ConfigureEntity rxConfigure = DBUtil.getConfigure("rx");
        final ConfigureEntity ryConfigure = DBUtil.getConfigure("ry");

        if (lxConfigure != null) {
            lxMaxET.setText(lxConfigure.getPositiverudder() + "");
            lxMinET.setText(lxConfigure.getNegativerudder() + "");
            // A disjunctor of exactly 1 turns the row's switch on, and any other value, including
            // the default 0, turns it off.
            if (lxConfigure.getDisjunctor() == 1) {
                lxMaxSC.setChecked(true);
            } else {
                lxMaxSC.setChecked(false);
            }
        }
        if (lyConfigure != null) {
            lyMaxET.setText(lyConfigure.getPositiverudder() + "");
            lyMinET.setText(lyConfigure.getNegativerudder() + "");
            if (lyConfigure.getDisjunctor() == 1) {
                lyMaxSC.setChecked(true);
            } else {
                lyMaxSC.setChecked(false);
            }
        }

        if (rxConfigure != null) {
            rxMaxET.setText(rxConfigure.getPositiverudder() + "");
            rxMinET.setText(rxConfigure.getNegativerudder() + "");
            if (rxConfigure.getDisjunctor() == 1) {
                rxMaxSC.setChecked(true);
            } else {
                rxMaxSC.setChecked(false);
            }
        }
        if (ryConfigure != null) {
            ryMaxET.setText(ryConfigure.getPositiverudder() + "");
            ryMinET.setText(ryConfigure.getNegativerudder() + "");
            if (ryConfigure.getDisjunctor() == 1) {
                ryMaxSC.setChecked(true);
            } else {
                ryMaxSC.setChecked(false);
            }
        }
    }

    /**
     * @param strmin 最小值输入
     * @param strmax 最大值输入
     * @return true 表示 strmin > strmax（空值按0计）;
     * false 表示 strmin <= strmax
     */
    private boolean isContrast(String strmin, String strmax) {
        // An empty field counts as 0. For example, min "30" and max "20" give 30 > 20, so the
        // result is true, while min "" and max "5" give 0 > 5, which is false. Text that is not an
        // int makes parseInt throw NumberFormatException.
        int min = TextUtils.isEmpty(strmin) ? 0 : Integer.parseInt(strmin);
        int max = TextUtils.isEmpty(strmax) ? 0 : Integer.parseInt(strmax);
        return min > max;
    }


    /**
     * 校验并保存设置，成功返回true
     */
    private boolean saveData() {
        // Reset here so that a save which failed earlier, having started no tasks, does not leave
        // a stale count.
        saveNum = 4;
        String ip = configIpET.getText().toString();
        final String port = configProtET.getText().toString();
        // The checks run in order: the address must be non-empty, then it must pass
        // IpUtil.judgeIp, then the port must be non-empty. Each failure shows a toast and returns
        // false.
        if (!TextUtils.isEmpty(ip)) {
            if (IpUtil.judgeIp(ip)) {
                // The address is saved before the port is checked, so it stays saved even when the
                // port is empty.
                PreferencesUtil.getInstance(context).saveParam(SETUPIP, ip);
                if (!TextUtils.isEmpty(port)) {
                    PreferencesUtil.getInstance(context).saveParam(SETUPPROT, port);
                    // A label is stored only if its field is non-empty, so clearing a field keeps
                    // the previously saved value. The port and labels are written before the range
                    // checks below and stay saved even if one of those checks fails.
                    if (!TextUtils.isEmpty(dataNameET1.getText()))
                        PreferencesUtil.getInstance(context).saveParam(DATANAME1, dataNameET1.getText().toString());
                    if (!TextUtils.isEmpty(dataCompanyET1.getText()))
                        PreferencesUtil.getInstance(context).saveParam(DATACOMPANY1, dataCompanyET1.getText().toString());
                    if (!TextUtils.isEmpty(dataNameET2.getText()))
                        PreferencesUtil.getInstance(context).saveParam(DATANAME2, dataNameET2.getText().toString());
                    if (!TextUtils.isEmpty(dataCompanyET2.getText()))
                        PreferencesUtil.getInstance(context).saveParam(DATACOMPANY2, dataCompanyET2.getText().toString());

                    // The first row whose minimum exceeds its maximum stops the save, checking lx,
                    // then ly, rx and ry. When that happens, no database write starts and the
                    // dialog stays open.
                    if (isContrast(lxMinET.getText().toString(), lxMaxET.getText().toString())) {
                        Toast.makeText(context, "最小值不能大于最大值！", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (isContrast(lyMinET.getText().toString(), lyMaxET.getText().toString())) {
                        Toast.makeText(context, "最小值不能大于最大值！", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (isContrast(rxMinET.getText().toString(), rxMaxET.getText().toString())) {
                        Toast.makeText(context, "最小值不能大于最大值！", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (isContrast(ryMinET.getText().toString(), ryMaxET.getText().toString())) {
                        Toast.makeText(context, "最小值不能大于最大值！", Toast.LENGTH_SHORT).show();
                        return false;
                    }


                    // A fresh entity per row, so any field not set below, such as radian, keeps
                    // its initial value, which is 101 for radian.
                    final ConfigureEntity configureEntityLX = new ConfigureEntity();
                    int lxMaxValue = TextUtils.isEmpty(lxMaxET.getText()) ? 0 : Integer.parseInt(lxMaxET.getText().toString());
                    int lxMinValue = TextUtils.isEmpty(lxMinET.getText()) ? 0 : Integer.parseInt(lxMinET.getText().toString());
                    // A value of 0, which is also what an empty field yields, goes through
                    // LitePal's setToDefault. This makes the column be written as its default
                    // rather than skipped, because LitePal ignores default-valued fields on update
                    // otherwise.
                    if (lxMaxValue == 0) {
                        configureEntityLX.setToDefault("positiverudder");
                    } else {
                        configureEntityLX.setPositiverudder(lxMaxValue);
                    }
                    if (lxMinValue == 0) {
                        configureEntityLX.setToDefault("negativerudder");
                    } else {
                        configureEntityLX.setNegativerudder(lxMinValue);
                    }
                    // Switch on stores 1. Switch off marks disjunctor for its default, 0, which
                    // init reads back as off.
                    if (lxMaxSC.isChecked()) {
                        configureEntityLX.setDisjunctor(1);
                    } else {
                        configureEntityLX.setToDefault("disjunctor");
                    }
                    // Runs the write through ThreadPoolUtil, then posts an empty message so
                    // completeNum is called on saveDataHandler's thread.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBUtil.setConfigure(false, "lx", configureEntityLX);
                            saveDataHandler.sendMessage(new Message());
                        }
                    });


                    // The same steps repeat for ly, rx and ry, each with its own entity and its
                    // own task.
                    final ConfigureEntity configureEntityLY = new ConfigureEntity();
                    int lyMaxValue = TextUtils.isEmpty(lyMaxET.getText()) ? 0 : Integer.parseInt(lyMaxET.getText().toString());
                    int lyMinValue = TextUtils.isEmpty(lyMinET.getText()) ? 0 : Integer.parseInt(lyMinET.getText().toString());
                    if (lyMaxValue == 0) {
                        configureEntityLY.setToDefault("positiverudder");
                    } else {
                        configureEntityLY.setPositiverudder(lyMaxValue);
                    }
                    if (lyMinValue == 0) {
                        configureEntityLY.setToDefault("negativerudder");
                    } else {
                        configureEntityLY.setNegativerudder(lyMinValue);
                    }
                    if (lyMaxSC.isChecked()) {
                        configureEntityLY.setDisjunctor(1);
                    } else {
                        configureEntityLY.setToDefault("disjunctor");
                    }
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBUtil.setConfigure(false, "ly", configureEntityLY);
                            saveDataHandler.sendMessage(new Message());
                        }
                    });


                    final ConfigureEntity configureEntityRX = new ConfigureEntity();
                    int rxMaxValue = TextUtils.isEmpty(rxMaxET.getText()) ? 0 : Integer.parseInt(rxMaxET.getText().toString());
                    int rxMinValue = TextUtils.isEmpty(rxMinET.getText()) ? 0 : Integer.parseInt(rxMinET.getText().toString());
                    if (rxMaxValue == 0) {
                        configureEntityRX.setToDefault("positiverudder");
                    } else {
                        configureEntityRX.setPositiverudder(rxMaxValue);
                    }
                    if (rxMinValue == 0) {
                        configureEntityRX.setToDefault("negativerudder");
                    } else {
                        configureEntityRX.setNegativerudder(rxMinValue);
                    }
                    if (rxMaxSC.isChecked()) {
                        configureEntityRX.setDisjunctor(1);
                    } else {
                        configureEntityRX.setToDefault("disjunctor");
                    }
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBUtil.setConfigure(false, "rx", configureEntityRX);
                            saveDataHandler.sendMessage(new Message());
                        }
                    });


                    final ConfigureEntity configureEntityRY = new ConfigureEntity();
                    int ryMaxValue = TextUtils.isEmpty(ryMaxET.getText()) ? 0 : Integer.parseInt(ryMaxET.getText().toString());
                    int ryMinValue = TextUtils.isEmpty(ryMinET.getText()) ? 0 : Integer.parseInt(ryMinET.getText().toString());
                    if (ryMaxValue == 0) {
                        configureEntityRY.setToDefault("positiverudder");
                    } else {
                        configureEntityRY.setPositiverudder(ryMaxValue);
                    }
                    if (ryMinValue == 0) {
                        configureEntityRY.setToDefault("negativerudder");
                    } else {
                        configureEntityRY.setNegativerudder(ryMinValue);
                    }
                    if (ryMaxSC.isChecked()) {
                        configureEntityRY.setDisjunctor(1);
                    } else {
                        configureEntityRY.setToDefault("disjunctor");
                    }
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBUtil.setConfigure(false, "ry", configureEntityRY);
                            saveDataHandler.sendMessage(new Message());
                        }
                    });
                    // Returns as soon as the four tasks are queued. The dialog closes later, when
                    // the last of them has reported through saveDataHandler.
                    return true;
                } else {
                    Toast.makeText(context, "端口为空，请配置端口", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(context, "ip不合法，请检查ip地址是否正确", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(context, "ip为空，请配置ip", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * dialog, and completeNum runs there.
     */
    Handler saveDataHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            completeNum();
        }
    };

    /**
     * Called once per finished row write. The fourth call brings saveNum from 1 to 0 and closes
     * the dialog with result 0.
     */
    public void completeNum() {
        synchronized (ConfigLayout.class) {
            saveNum--;
        }
        if (saveNum == 0) {
            tipCloseAndReturn(0);
        }
    }
}
