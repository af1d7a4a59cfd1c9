package bravoro.sbrc.services;

import bravoro.sbrc.overlay.AppInstallOverlay;

final class ActivePackageMonitor {
    AppInstallOverlay installOverlay;
}
