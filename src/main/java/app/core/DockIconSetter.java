/*
 * Sets the application icon from a classpath resource. setAppIcon first tries java.awt.Taskbar and
 * turns to the com.apple.eawt.Application dock API only when that attempt fails. Both APIs are
 * reached by reflection, so neither class is needed at compile time. Each helper swallows every
 * failure and reports it as false.
 */
package app.core;

import java.awt.Image;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.ImageIcon;

public class DockIconSetter {
  public static void setAppIcon(String path) {
    URL url;
    Object obj;

    obj = null;

    url = DockIconSetter.class.getResource(path);

    // A path with no matching resource leaves the icon unchanged. Both helpers get a null menu
    // here, so their menu branches are never taken from this call.
    if (url != null) {
      if (!setTaskbarIcon(null, url)) {
        setDockIcon(null, url);
      }
    }
  }

  private static boolean setTaskbarIcon(PopupMenu popupMenu, URL url) {
    Class taskbar;
    Method getTaskbar, setMenu, setIconImage;
    Object taskbarInstance;
    Image image;
    ImageIcon imageIcon;

    try {
      // Class.forName throws rather than returning null, so a missing class lands in the catch
      // below and yields false.
      taskbar = Class.forName("java.awt.Taskbar");
      if (taskbar == null) return false;

      getTaskbar = taskbar.getMethod("getTaskbar");
      if (getTaskbar == null) return false;

      taskbarInstance = getTaskbar.invoke(null);
      if (taskbarInstance == null) return false;

      if (popupMenu != null) {
        setMenu = taskbar.getMethod("setMenu", PopupMenu.class);
        if (setMenu != null) setMenu.invoke(taskbarInstance, popupMenu);
      }

      if (url != null) {
        setIconImage = taskbar.getMethod("setIconImage", Image.class);
        if (setIconImage == null) return false;
        imageIcon = new ImageIcon(url);
        image = imageIcon.getImage();
        setIconImage.invoke(taskbarInstance, image);
      } else {
        // Without an image URL the call counts as failed, even when a menu was set.
        return false;
      }

      return true;
    } catch (Throwable t) {}

    return false;
  }

  private static boolean setDockIcon(PopupMenu popupMenu, URL url) {
    String osName;
    Class applicationClass;
    Method getApplication, setDockIconImage, setDocMenu;
    Object application;
    Image image;
    ImageIcon imageIcon;

    osName = System.getProperty("os.name");
    // The Apple API is tried only when os.name starts with "Mac OS X".
    if (!osName.startsWith("Mac OS X")) return false;

    try {
      applicationClass = Class.forName("com.apple.eawt.Application");
      if (applicationClass == null) return false;

      getApplication = applicationClass.getMethod("getApplication");
      if (getApplication == null) return false;

      application = getApplication.invoke(null, new Class[0]);
      if (application == null) return false;

      setDockIconImage = applicationClass.getMethod("setDockIconImage", Image.class);
      if (setDockIconImage == null) return false;

      imageIcon = new ImageIcon(url);
      image     = imageIcon.getImage();
      setDockIconImage.invoke(application, image);

      if (popupMenu != null) {
        setDocMenu = applicationClass.getMethod("setDocMenu", Menu.class);
        if (setDocMenu != null) setDocMenu.invoke(application, popupMenu);
      }
      return true;
    } catch (Throwable t) {}

    return false;
  }
}
