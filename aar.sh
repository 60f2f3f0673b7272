#!/usr/bin/env bash
# Build step that Maven runs (antrun, generate-sources): unpacks the AARs that the dependency
# plugin copied into target/dependency, puts their classes beside the project's (the test-scope
# ones beside the tests'), and has aapt make R and target/resources.ap_ (resources and assets),
# which Robolectric reads through test_config.properties.
set -euo pipefail
t=target
res=() packages=()
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for scope in compile test; do
  for aar in "$t/dependency/$scope"/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ "$scope" = compile ]; then classes=$t/classes; else classes=$t/test-classes; fi
    unzip -qo "$dir/classes.jar" -d "$classes"
    if [ "$scope" = compile ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ixderel.statusbarcleanup
END
