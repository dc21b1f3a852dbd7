/*
 * Holds the user's balance as a double, zero until set.
 */
package com.sk.weichat.bean;

public class User {
    private double balance;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
