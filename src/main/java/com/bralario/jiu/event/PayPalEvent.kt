/*
 * Declares PayPalEvent, an empty class with no properties or methods.
 */
package com.bralario.jiu.event

class PayPalEvent {
}
