#!/bin/bash
# Called by Maven before compiling: unpacks the AARs that it copied to target/aar, puts their
# classes on the class path, links the resources with Debian's aapt into R classes and
# target/resources.ap_, and tells Robolectric where they are.
set -e
cd target
for a in aar/*.aar; do
  unzip -qo "$a" -d "${a%.aar}"
  unzip -qo "${a%.aar}/classes.jar" -x 'META-INF/*' -d classes
done
# Debian's aapt rejects <id name="…"/> in values files.
sed -i 's/<id name=/<item type="id" name=/g' aar/*/res/values/values.xml
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd:)
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $(printf -- '-S %s ' aar/*/res) -I /usr/share/android-framework-res/framework-res.apk \
  -J r -F resources.ap_ --extra-packages "$packages"
javac -nowarn -d classes $(find r -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_resources=$PWD/../src/main/res
android_merged_assets=$PWD/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.valnozo.zuluboxpa
END
