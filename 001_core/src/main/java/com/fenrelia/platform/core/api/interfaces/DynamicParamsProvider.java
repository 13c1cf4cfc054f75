package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明 : 游戏动态参数接口，由游戏端提供：
 * <br> 1.区服
 * <br> 2.角色
 * <br> 3.生成新的订单ID
 * <br> 4.额外的自定义参数1
 * <br> 5.额外的自定义参数2
 *
 */
public interface DynamicParamsProvider {

    /**
     * Implemented by the game; createNewOrderId should produce a new order ID on every call.
     */
    public String getRoleName();

    public int getServerId();

    public String createNewOrderId();

    public String getExtension1();

    public String getExtension2();
}
