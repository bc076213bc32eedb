/*
 * Declares HttpService as an interface with no members.
 */
package com.bralario.jiu.http

interface HttpService
