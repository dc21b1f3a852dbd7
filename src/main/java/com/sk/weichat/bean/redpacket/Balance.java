/*
 * Holds a balance as a double, which stays zero until set.
 */
package com.sk.weichat.bean.redpacket;

public class Balance {
    private double balance;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
