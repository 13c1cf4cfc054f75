/*
 * Registration statistics request that carries the cmd and type passed to its constructor, the
 * configured game id and a sign value. It uses its own endpoint rather than the one in
 * StatRequestBase.
 */
package com.fenrelia.platform.ui.diagnostics.register;

import android.content.Context;

import com.fenrelia.platform.core.api.util.CoreAPIUtil;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.ui.diagnostics.StatisticsRequest;

import java.util.Hashtable;

public class RegisterStatRequest extends StatisticsRequest {
    private int cmd;
    private  int type;
    public RegisterStatRequest(Context context, int cmd, int type) {
        super(context);
        this.cmd = cmd;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return "http://stats.example/index.php?r=SdkRegister/RegisterStat";
    }

    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(Hashtable<String, String> params) {
        params.put("cmd", cmd+"");
        params.put("type", type+"");
        params.put("gameid", ConfigManager.getInstance().getGameId() + "");
        // The sign is getMd5 of cmd and type written as decimal text, followed by
        // CoreAPIUtil.getEncryptStr(). For cmd 3 and type 1, the hashed input starts with "31".
        params.put("sign", CoreAPIUtil.getMd5(cmd+""+type+""+CoreAPIUtil.getEncryptStr()));
    }
}
