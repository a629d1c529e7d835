package com.bririra.mob.emp;

/**
 * 配置项管理
 */
public interface IGlobalConfig {

    //初始化的时候可以设置
    String IMEI = "GLOBAL_CONFIG_IMEI";

    /**
     * 项目内部调用以设置内部配置参数
     * @param key 配置项
     * @param value 配置值
     */
    void setConfig(String key, Object value);

}
