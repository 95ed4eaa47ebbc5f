/*
 * Holds a team's name in one public, mutable field.
 */
package com.cylaren.volleypoints;

public class Team {
    public String mName;
}
