/*
 * Empty class in the entity package, with no fields or behaviour.
 */
package com.jalriren.app.entity;

public class CareforUserEntity {
}
