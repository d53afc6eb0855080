package com.talbero.yard.zk.server.application.controller;

import com.talbero.yard.zk.server.application.view.ZImage;
import com.talbero.yard.zk.server.application.view.ZImageArea;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Div;
import org.zkoss.zul.Image;

/**
 * Base Controller to display a bitmap image.  The image content is obtained from
 * the {@link #updateImage} method.  A ZImage component is created and appended
 * to the fellow component named "image".
 */
public abstract class ImageViewController extends GenericAutowireComposer implements Observer{

  /**
   * Requires fellows "image" and optionally "imageGroup" in the composed component's space;
   * getFellow throws if "image" is absent.
   */
  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    // create ZImage and append child for display
    _image = new ZImage();
    _image.setId("zimage");
    Component imageDiv = self.getFellow("image");

    imageDiv.appendChild(_image);

    // find the div that optionally contains the image
    _imageGroup = (Div)self.getFellowIfAny("imageGroup");

    // Cursor and mouse-down action are applied now and reapplied on every onToolSelect so the
    // image follows the selected tool.
    CursorUtils.setComponentCursor(desktop, _image);

    CursorUtils.setComponentAction(desktop, _image);

    comp.addEventListener("onToolSelect", new EventListener() {
      @Override
      public void onEvent(Event inEvent) throws Exception {
        CursorUtils.setComponentCursor(desktop, _image);
        CursorUtils.setComponentAction(desktop, _image);
      }
    });

  }

  /**
   * Add an area to the image; null is ignored.
   * @param inImageArea the area to add
   */

  protected void addImageArea(ZImageArea inImageArea) {
    if (inImageArea == null) {
      return;
    }
    // Areas are kept in insertion order, which decides which area wins in the lookups below.
    _areaList.add(inImageArea);
  }


  /**
   * Return the area (if any) on the image that contains (inX, inY).  If two or
   * more areas both contain, the first one in the array list will be returned.
   * @param inX the x coordinate
   * @param inY the y coordinate
   * @return the containing area, or null
   */


  @Nullable
  protected ZImageArea getImageArea(int inX, int inY){
    for (ZImageArea imageArea : _areaList) {
      // First match wins when areas overlap, so earlier-added areas take priority.
      if (imageArea.getShape().contains(inX,inY)) return imageArea;
    }
    return null;
  }

  /**
   * Return the area (if any) on the image that has the given name.  If another area
   * has the same name as one listed later in the list, the first area will be returned.
   * @param inString the area name
   * @return the named area, or null
   */

  @Nullable
  protected ZImageArea getImageArea(String inString){
    for (ZImageArea imageArea : _areaList) {
      // Calls equals on the area name, so an area with a null name throws; a null inString simply
      // matches nothing.
      if (imageArea.getName().equals(inString)) return imageArea;
    }
    return null;
  }


  /**
   * Return all areas on the image that intersect with the given rectangle
   * @param inRect the rectangle to test
   * @return an unmodifiable list of the intersecting areas
   */

  protected List<ZImageArea> getImageAreas(Rectangle inRect){
    List<ZImageArea> areaListZ = new ArrayList<ZImageArea>();
    for (ZImageArea imageArea : _areaList) {
      if (imageArea.getShape().intersects(inRect)) {
        areaListZ.add(imageArea);
      }
    }
    // A new list is built each call, so later changes to the areas do not alter a returned list.
    return Collections.unmodifiableList(areaListZ);
  }


  /**
   * Calls update on each image area.
   */
  public void updateImageAreas() {
    for (ZImageArea imageArea : _areaList) {
      imageArea.update();
    }
  }

  /**
   * detach and delete all image areas and remove them from the area array list.
   */
  public void deleteImageAreas() {
    for (ZImageArea imageArea : _areaList) {
      // Only attached areas are detached, since an area with no parent has nothing to leave.
      if (imageArea.getParent() != null)
        imageArea.detach();
    }
    _areaList.clear();
  }

  /**
   * initialize the content of the image when the image is first displayed, prior to update
   * being called.
   */
  protected void initImageContent() {
    // Uses updateImage, not createImage, for the first content.
    _image.setContent(updateImage());
  }


  protected abstract BufferedImage createImage();

  /**
   * Create a new bitmap image to be used as the content of the image.
   */
  protected abstract BufferedImage updateImage();

  /**
   * Walks to the root component; attached means that root belongs to a page.
   */
  private boolean isAttached()
  {
    Component component = self;
    Component parent;

    while ((parent = component.getParent()) != null) {
      component = parent;
    }

    return component.getPage() != null;
  }

  @Override
  public void update(Observable inO, Object inArg) {
    // Observer callback: reapplies the cursor style and replaces the whole image content on every
    // notification.
    CursorUtils.setComponentCursor(desktop, _image);
    _image.setContent(updateImage());
  }


    // member ZImageAreas
    private List<ZImageArea> _areaList = new ArrayList<ZImageArea>();

   // for images
   protected Image _image;
   protected Div _imageGroup;

  protected String _imageMouseDownAction;



}
