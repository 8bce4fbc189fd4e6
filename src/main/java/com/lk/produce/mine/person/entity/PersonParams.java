/*
 * Serializable holder of four public string fields describing a person's profile.
 */
package com.lk.produce.mine.person.entity;

import java.io.Serializable;

public class PersonParams implements Serializable {
    public String name;
    public String userTel;
    public String userEmail;
    public String portraitUrl;
}
