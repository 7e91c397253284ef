/*
 * Abstract hooks for a folder walk: starting it, visiting each resource, and returning from a
 * subfolder.
 */
package nlk.code.owlexport;

import nlk.base.ResourceInfo;

public abstract class AbstractFolderRecurser {

  protected abstract void  startRecursion(String progrMsg);
  
  protected abstract void  visitResource(ResourceInfo ri);

  protected abstract void  returnedFromRecursion();

}
