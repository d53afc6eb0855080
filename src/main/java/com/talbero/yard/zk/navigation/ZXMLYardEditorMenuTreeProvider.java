/*
 * Supplies the yard editor's ZK menu tree by passing the given path to the framework's XML menu
 * tree provider, with BEAN_ID naming the bean.
 */
package com.talbero.yard.zk.navigation;

import com.talbero.framework.zk.navigation.ZXMLMenuTreeProvider;

/**
 * Yard Editor Menu Tree Provider (ZK)
 */
public class ZXMLYardEditorMenuTreeProvider extends ZXMLMenuTreeProvider {
    public ZXMLYardEditorMenuTreeProvider(String inPath) {
        super(inPath);
    }

    public static String BEAN_ID = "zkYardEditorMenuTreeProvider";

}
