// Stand-in for net.gotev:uploadservice (not served by Maven Central): the notification settings of an upload (no notification is shown).
package net.gotev.uploadservice;

public class UploadNotificationConfig {
}
