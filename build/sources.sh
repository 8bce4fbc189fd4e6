#!/usr/bin/env bash
# Copies the app's sources into the build, less the left-out list (rsync patterns, one per word).
set -euo pipefail
src=$1; dst=$2; shift 2
ex=(); for p in $*; do ex+=(--exclude "$p"); done
mkdir -p "$dst"
rsync -a --delete --delete-excluded "${ex[@]}" "$src/" "$dst/"
