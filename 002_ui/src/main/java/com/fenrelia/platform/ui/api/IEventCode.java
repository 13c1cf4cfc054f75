/*
 * Integer codes that tell platform UI callback events apart, such as game entry, account change,
 * registration and recharge results.
 */
package com.fenrelia.platform.ui.api;

/**
 * 平台UI回调常量
 */
public interface IEventCode {
    int ENTER_GAME_SUCCESS = 1;
    int ENTER_GAME_FAILED = 2;
    int ACCOUNT_CHANGED_SUCCESS = 3;
    int INTENT_TO_REBOOT_APP = 4;
    int EXIT_LOGIN_PAGE = 5;
    int EXIT_REGISTER_PAGE = 6;
    int REGISTER_SUCCESS = 7;
    int RECHARGE_SUCCESS=8;
    int COMPLETE_SCORE_TASK_SUCCESS=9;

}
