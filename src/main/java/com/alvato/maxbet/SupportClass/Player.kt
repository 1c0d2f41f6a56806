/*
 * Tracks a player's money balance, which substractMoney clamps at zero, and the chosen pony.
 */
package com.alvato.maxbet.SupportClass

class Player(money: Int) {
    var money = money
        internal set
    var choosenPony: Int = 0

    fun addMoney(amount: Int) {
        money += amount
    }

    fun substractMoney(amount: Int) {
        money -= amount
        if (money <= 0)
            money = 0
    }
}
