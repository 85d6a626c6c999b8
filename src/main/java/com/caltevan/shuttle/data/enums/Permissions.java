/*
 * Three outcomes of a permission check, with no data attached.
 */
package com.caltevan.shuttle.data.enums;

/**
 * Permission enum.
 */
public enum Permissions {
  GRANTED, DENIED, NOT_FOUND
}
