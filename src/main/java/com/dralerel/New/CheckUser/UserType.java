/*
 * The five registration roles, in the order notYetRegister reports them.
 */
package com.dralerel.New.CheckUser;

public enum UserType {
    Labor,
    SkilledWorker,
    Employer,
    Engineer,
    Machines
}
