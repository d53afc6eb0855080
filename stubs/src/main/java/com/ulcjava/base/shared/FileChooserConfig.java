/* Stand-in for the ULC toolkit's com.ulcjava.base.shared.FileChooserConfig, which Maven Central does not serve. */
package com.ulcjava.base.shared;

public class FileChooserConfig {
}
