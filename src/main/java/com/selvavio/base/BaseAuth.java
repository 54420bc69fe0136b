/*
 * Reads and writes login state, the game tag and player fields on the object returned by
 * Customer.getInstance(). Each method fetches that object afresh and works on it directly.
 * BaseUiAuth calls isLogin and getCustomer to decide whether a screen may stay open.
 */
package com.selvavio.base;

import com.selvavio.model.Customer;

public class BaseAuth {

    /**
     * 判断是否已经登录
     * 
     * @return  如果已经登录，返回true；否则，返回false。
     */
	public static boolean isLogin() {
	    Customer customer = Customer.getInstance();
	    return customer.getLogin();
	}
	
	/**
	 * 设置是否登录
	 * 
	 * @param status 如果登录成功，传入true。
	 */
	public static void setLogin(Boolean status) {
	    Customer customer = Customer.getInstance();
        customer.setLogin(status);
	}

    /**
     * 用于标识玩家所参与的游戏
     * 
     * @param status 游戏标识
     */
    public static void setGame(String status) {
        Customer customer = Customer.getInstance();
        customer.setGame(status);
    }

    /**
     * 获取玩家所参与的游戏标识
     * 
     * @return 游戏标识
     */
    public static String getGame() {
        Customer customer = Customer.getInstance();
        String game = customer.getGame();
        return game;
    }
    
    /**
     * 保存Customer对象。
     * 
     * @param mc Customer 玩家
     */
    public static void setCustomer(Customer mc) {
        Customer customer = Customer.getInstance();
        // Copies id, sid, coordinates, nickname, game and integration from mc into the existing
        // instance one field at a time instead of replacing it. The login flag is not copied, so
        // callers still need setLogin. mc must not be null.
        customer.setId(mc.getId());
        customer.setSid(mc.getSid());
        customer.setLongitude(mc.getLongitude());
        customer.setLatitude(mc.getLatitude());
        customer.setNickname(mc.getNickname());
        customer.setGame(mc.getGame());
        customer.setIntegration(mc.getIntegration());
    }
    
    /**
     * 获取已登录的玩家
     * 
     * @return Customer 玩家
     */
    public static Customer getCustomer() {
        return Customer.getInstance();
    }
}
