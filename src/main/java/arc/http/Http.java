package arc.http;

import java.util.List;

/**
 * Keeps the list reference it was given; getItems returns that same list.
 */
public class Http {
  private List items = null;

  public Http(List items) {
    this.items = items;
  }

  public List getItems() {
    return items;
  }
}
