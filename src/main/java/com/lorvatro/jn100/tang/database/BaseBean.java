/*
 * Empty superclass shared by table beans such as HealthBean and SearchHistoryBean.
 */
package com.lorvatro.jn100.tang.database;

public class BaseBean {

}
