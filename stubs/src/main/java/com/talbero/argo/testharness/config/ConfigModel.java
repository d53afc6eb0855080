/* Stand-in for the platform's com.talbero.argo.testharness.config.ConfigModel, which is not in this tree. */
package com.talbero.argo.testharness.config;

public class ConfigModel {
}
