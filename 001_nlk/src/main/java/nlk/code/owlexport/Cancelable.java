/*
 * Lets a long-running task be stopped early through cancel, or closed normally through done.
 */
package nlk.code.owlexport;

public interface Cancelable {

  void  cancel();

  void  done();
}
